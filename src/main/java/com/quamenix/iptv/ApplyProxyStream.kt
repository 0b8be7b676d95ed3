/*
 * Swaps in a media source for the resolved URL, starts playback, then clears the error and loading
 * flags.
 */
package com.quamenix.iptv

internal fun PlayerActivity.applyProxyStream(resolvedUrl: String) {
    val ms = buildMediaSource(resolvedUrl)
    player.stop()
    player.clearMediaItems()
    player.setMediaSource(ms)
    player.prepare()
    player.playWhenReady = true
    playbackErrorMessage = null
    isLoadingStream = false
}
