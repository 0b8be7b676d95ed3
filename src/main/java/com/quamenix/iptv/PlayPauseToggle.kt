package com.quamenix.iptv

import com.google.android.exoplayer2.ExoPlayer

internal class PlayPauseToggle(
    private val player: ExoPlayer,
    private val onUserInteraction: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // isPlaying is false while buffering, so a tap at that moment calls play().
        if (player.isPlaying) player.pause() else player.play()
        onUserInteraction()
    }
}
