/*
 * Passes the activity's player and UI state into ExoPlayerScreen and routes its callbacks back to
 * activity methods. In VOD mode, stepping between channels wraps around the playlist; otherwise it
 * is left to prevChannel and nextChannel. Most actions also call showControlsTemporarily so the
 * controls reappear.
 */
package com.quamenix.iptv

import androidx.compose.runtime.Composable

@Composable
internal fun PlayerActivity.PlayerScreenContent() {
    ExoPlayerScreen(
        player = player,
        isBuffering = isBuffering || isLoadingStream,
        onBack = { finish() },
        onPrevChannel = {
            if (isVod) {
                if (playlist.isNotEmpty()) {
                    // Wraps from the first item to the last, so with 5 items index 0 goes to 4.
                    val prevIndex = if (currentIndex == 0) playlist.size - 1 else currentIndex - 1
                    playChannel(prevIndex)
                }
            } else {
                prevChannel()
            }
        },
        onNextChannel = {
            if (isVod) {
                if (playlist.isNotEmpty()) {
                    // The modulo wraps past the end, so with 5 items index 4 becomes (4+1)%5 = 0;
                    // the emptiness check above keeps the divisor from being zero.
                    val nextIndex = (currentIndex + 1) % playlist.size
                    playChannel(nextIndex)
                }
            } else {
                nextChannel()
            }
        },
        channels = playlist,
        showChannelList = showChannelList,
        selectedIndexInOverlay = selectedIndexInOverlay,
        controlsVisible = controlsVisible,
        currentChannelName = currentChannelName,
        currentChannelLogo = currentChannelLogoUrl,
        showChannelInfo = showChannelInfo,
        playbackErrorMessage = playbackErrorMessage,
        isVodMode = isVod,
        vodPosition = vodPosition,
        vodDuration = vodDuration,
        isProxyStream = isProxyStream,
        isLoadingStream = isLoadingStream,
        onSelectChannel = {
            playChannel(it)
            showChannelList = false
            showControlsTemporarily()
        },
        onToggleChannelList = {
            if (playlist.isNotEmpty()) {
                // Resets the overlay highlight to the playing channel before toggling, so the list
                // opens on that channel instead of an old selection.
                selectedIndexInOverlay = currentIndex
                showChannelList = !showChannelList
                showControlsTemporarily()
            }
        },
        onUserInteraction = {
            showControlsTemporarily()
        },
        onSeekTo = {
            seekTo(it)
            showControlsTemporarily()
        },
        onFastForward = {
            fastForward(it)
            showControlsTemporarily()
        },
        onRewind = {
            fastBackward(it)
            showControlsTemporarily()
        }
    )
}
