/*
 * Draws the whole player as children of one black Box, where each later child covers the earlier
 * ones: the video view, a full-screen tap catcher, then overlays picked only by the flags it is
 * given. It keeps no state of its own. Every flag, position and callback comes from the caller,
 * and each control just forwards to a callback or is handed the player. The VOD time, seek bar and
 * ±10 s buttons appear only when isVodMode is set. The channel list overlay appears only when
 * showChannelList is set.
 */
package com.quamenix.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.google.android.exoplayer2.ExoPlayer
import com.quamenix.iptv.data.Channel

/**
 * Step for the -10s and +10s buttons, 10 000 ms, passed unchanged to onRewind and onFastForward.
 */
private const val SEEK_STEP_MS = 10_000L

/**
 * The player screen: the video, the channel name and logo, buffering and error state, the
 * controls (shown by PlayerActivity for a few seconds after each interaction), a seek bar for
 * VOD and the channel list overlay.
 */
@Composable
internal fun ExoPlayerScreen(
    player: ExoPlayer,
    isBuffering: Boolean,
    onBack: () -> Unit,
    onPrevChannel: () -> Unit,
    onNextChannel: () -> Unit,
    channels: List<Channel>,
    showChannelList: Boolean,
    selectedIndexInOverlay: Int,
    controlsVisible: Boolean,
    currentChannelName: String,
    currentChannelLogo: String?,
    showChannelInfo: Boolean,
    playbackErrorMessage: String?,
    isVodMode: Boolean,
    vodPosition: Long,
    vodDuration: Long,
    isProxyStream: Boolean,
    isLoadingStream: Boolean,
    onSelectChannel: (Int) -> Unit,
    onToggleChannelList: () -> Unit,
    onUserInteraction: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onFastForward: (Long) -> Unit,
    onRewind: (Long) -> Unit,
) {
    // Order of the children is the drawing order. The tap catcher lies above the video but below
    // every overlay, so the buttons still get their own taps, and the channel list, drawn last,
    // covers everything.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(factory = PlayerViewFactory(player), modifier = Modifier.fillMaxSize())
        // A tap anywhere on the video brings the controls back.
        Box(Modifier.fillMaxSize().pointerInput(Unit) { detectTapInteraction(onUserInteraction) })

        // The spinner shows for any buffering. The extra text needs both isLoadingStream and
        // isProxyStream, so it appears only while a proxy entry is still being resolved.
        if (isBuffering) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = Color.White)
                if (isLoadingStream && isProxyStream) Text("Resolving stream...", color = Color.White)
            }
        }
        // A non-null message stays on screen until the caller sets it back to null. Nothing here
        // dismisses it.
        playbackErrorMessage?.let {
            Text(
                it,
                color = Color.White,
                modifier = Modifier.align(Alignment.Center).background(Color(0xCCB00020)).padding(12.dp)
            )
        }

        // Name and logo show either after a channel change (showChannelInfo) or whenever the
        // controls are up, so the caller can hide one without the other.
        if (showChannelInfo || controlsVisible) {
            Row(
                Modifier.align(Alignment.TopStart).background(Color.Black.copy(alpha = 0.5f)).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null or blank logo skips both the image and its spacer, so the name then
                // starts at the left edge.
                if (!currentChannelLogo.isNullOrBlank()) {
                    AsyncImage(model = currentChannelLogo, contentDescription = null, modifier = Modifier.size(40.dp))
                    Spacer(Modifier.width(10.dp))
                }
                Text(currentChannelName, color = Color.White, fontSize = 18.sp)
            }
        }

        if (controlsVisible) {
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.6f)).padding(12.dp)) {
                // Only VOD gets a time line and seek bar, because a live stream has no fixed
                // duration to show.
                if (isVodMode) {
                    // formatTime turns, for example, 754 000 ms into 12:34.
                    Text("${formatTime(vodPosition)} / ${formatTime(vodDuration)}", color = Color.White, fontSize = 12.sp)
                    // Progress is position over duration, clamped to 0..1. For example, 90 000 of
                    // 360 000 ms gives 0.25, and a zero (unknown) duration leaves the bar empty.
                    // The tap handler is keyed on vodDuration, so it restarts with the new value
                    // whenever the duration changes.
                    LinearProgressIndicator(
                        progress = { if (vodDuration > 0) (vodPosition.toFloat() / vodDuration).coerceIn(0f, 1f) else 0f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(10.dp)
                            .clickable(onClick = VodProgressNoOp)
                            .pointerInput(vodDuration) { detectVodTapSeek(vodDuration, onSeekTo) }
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = RoundButtonClick(onBack)) { Text("Back", color = Color.White) }
                    // Rewind and fast-forward exist only for VOD. Live channels get just the
                    // navigation buttons.
                    if (isVodMode) TextButton(onClick = ControlChipClick { onRewind(SEEK_STEP_MS) }) { Text("-10s", color = Color.White) }
                    TextButton(onClick = RoundButtonClick(onPrevChannel)) { Text("Previous", color = Color.White) }
                    TextButton(onClick = PlayPauseToggle(player, onUserInteraction)) { Text("Play/Pause", color = Color.White) }
                    TextButton(onClick = RoundButtonClick(onNextChannel)) { Text("Next", color = Color.White) }
                    if (isVodMode) TextButton(onClick = ControlChipClick { onFastForward(SEEK_STEP_MS) }) { Text("+10s", color = Color.White) }
                    TextButton(onClick = ShowListClick(onToggleChannelList)) { Text("Channels", color = Color.White) }
                }
            }
        }

        // The list is anchored to the right edge, 300 dp wide and full height. Its rows come from
        // ChannelListBuilder with the highlighted index.
        if (showChannelList) {
            LazyColumn(
                Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(300.dp).background(Color.Black.copy(alpha = 0.85f)),
                content = ChannelListBuilder(channels, selectedIndexInOverlay, onSelectChannel)
            )
        }
    }
}

/**
 * Gives whole minutes and seconds with no hour field, so 3 725 000 ms shows as 62:05.
 */
private fun formatTime(ms: Long): String {
    // Integer division drops the leftover milliseconds, so 59 999 ms still shows 0:59.
    val s = ms / 1000
    return "%d:%02d".format(s / 60, s % 60)
}
