package com.quamenix.iptv

import com.google.android.exoplayer2.ExoPlayer

internal class PlayPauseToggle(
    private val player: ExoPlayer,
    private val onUserInteraction: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // playWhenReady stays true while buffering, so a tap at that moment pauses.
        if (player.playWhenReady) player.pause() else player.play()
        onUserInteraction()
    }
}
