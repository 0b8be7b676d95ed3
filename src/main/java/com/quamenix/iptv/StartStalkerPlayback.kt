/*
 * Builds a media source from an already resolved URL and replaces the player's current items, then
 * starts playback and clears the error and loading state.
 */
package com.quamenix.iptv

private suspend fun PlayerActivity.startStalkerPlayback(resolvedUrl: String) {
        val mediaSource = buildMediaSource(resolvedUrl)
            player.stop()
            player.clearMediaItems()
            player.setMediaSource(mediaSource)
            player.prepare()
            player.playWhenReady = true
            playbackErrorMessage = null
            isLoadingStream = false
}
