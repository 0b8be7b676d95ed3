/*
 * Owns the ExoPlayer and a set of Compose state fields that the player screen reads; its methods
 * change those fields as playback moves. onCreate builds the player and its listener, sets the
 * content, starts the hide timer, and launches the playlist load and a position poll. Every start
 * of playback goes through playUrl. playUrl classifies the URL with detectStreamType, then hands
 * it to applyProxyStream, directly or after resolveProxyStream. playChannel, prevChannel and
 * nextChannel move currentIndex within playlist, while seekTo and its step helpers keep
 * vodPosition in step with the player between polls.
 */
package com.quamenix.iptv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.quamenix.iptv.data.Channel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/** Resolves play.php / stream.php entries; redirects are read from the answer, not followed. */
internal val proxyHttpClient: OkHttpClient = OkHttpClient.Builder()
    .followRedirects(false)
    .followSslRedirects(false)
    .build()

/**
 * Plays one entry of a playlist (live channel, movie or episode) with ExoPlayer. Extras: url and
 * title of the chosen entry, playlist_url of its list (reloaded here) and its start_index.
 */
class PlayerActivity : ComponentActivity() {
    // Built in onCreate and released in onDestroy. Reading it before onCreate throws
    // UninitializedPropertyAccessException.
    lateinit var player: ExoPlayer
    internal val httpClient = OkHttpClient()
    // The proxy is asked with the player's own user agent, as the stream will be fetched.
    internal val proxyStreamHeaders = mapOf("User-Agent" to ExoPlayerLibraryInfo.VERSION_SLASHY)
    // One factory serves both media source kinds, so every HLS and progressive request carries the
    // same user agent and may follow redirects between http and https.
    private val dataSourceFactory = DefaultHttpDataSource.Factory()
        .setDefaultRequestProperties(proxyStreamHeaders)
        .setAllowCrossProtocolRedirects(true)

    // Empty until the playlist loads. While it is empty, playChannel ignores every index and
    // nextChannel does nothing, because lastIndex is -1.
    internal var playlist: List<Channel> = emptyList()
    // Starts at start_index. Unlike currentIndex, selectedIndexInOverlay is Compose state, so
    // changing it redraws the overlay; playChannel keeps the two equal.
    internal var currentIndex = 0
    internal var selectedIndexInOverlay by mutableIntStateOf(0)

    // Writing any of these state fields recomposes the screen that reads it.
    internal var isBuffering by mutableStateOf(false)
    internal var isLoadingStream by mutableStateOf(false)
    internal var isVod by mutableStateOf(false)
    internal var isProxyStream by mutableStateOf(false)
    internal var showChannelList by mutableStateOf(false)
    // Both start true, so controls and channel info show on launch; showControlsTemporarily hides
    // them five seconds later.
    internal var controlsVisible by mutableStateOf(true)
    internal var showChannelInfo by mutableStateOf(true)
    internal var currentChannelName by mutableStateOf("")
    internal var currentChannelLogoUrl by mutableStateOf<String?>(null)
    internal var playbackErrorMessage by mutableStateOf<String?>(null)
    internal var vodPosition by mutableLongStateOf(0L)
    internal var vodDuration by mutableLongStateOf(0L)

    // Pending hide of the controls. Each call to showControlsTemporarily replaces it, so only the
    // latest interaction counts.
    private var hideControlsJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url").orEmpty()
        val playlistUrl = intent.getStringExtra("playlist_url").orEmpty()
        currentChannelName = intent.getStringExtra("title").orEmpty()
        // Defaults to 0 when the extra is absent.
        currentIndex = intent.getIntExtra("start_index", 0)

        player = ExoPlayer.Builder(this).build()
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Every state other than STATE_BUFFERING (idle, ready, ended) clears the spinner.
                isBuffering = playbackState == Player.STATE_BUFFERING
                // player.duration is negative (C.TIME_UNSET) while unknown, so it is floored at 0,
                // which the screen treats as unknown.
                if (playbackState == Player.STATE_READY) vodDuration = player.duration.coerceAtLeast(0L)
            }

            // A failure clears both loading flags, so the spinner and its resolving text give way
            // to the error message.
            override fun onPlayerError(error: PlaybackException) {
                isBuffering = false
                isLoadingStream = false
                playbackErrorMessage = "Playback error: ${error.errorCodeName}"
            }
        })

        setContent { PlayerScreenContent() }
        showControlsTemporarily()
        // Runs in lifecycleScope, so it ends with the activity.
        lifecycleScope.launch { loadPlaylist(playlistUrl, url) }
        // The listener reports no progress, so a VOD's position is read twice a second.
        lifecycleScope.launch {
            // Loops until lifecycleScope is cancelled on destruction. For live streams it only
            // sleeps.
            while (true) {
                if (isVod) {
                    vodPosition = player.currentPosition
                    vodDuration = player.duration.coerceAtLeast(0L)
                }
                delay(500)
            }
        }
    }

    override fun onDestroy() {
        // Frees the player's decoders and network connections before the activity goes away. The
        // poll loop stops with lifecycleScope.
        player.release()
        super.onDestroy()
    }

    /** HLS for .m3u8 addresses, a progressive file for everything else. */
    internal fun buildMediaSource(url: String): MediaSource {
        val item = MediaItem.fromUri(url)
        // Substring match on the lowercased whole URL, query included, so both /index.M3U8 and
        // ?type=.m3u8 count as HLS.
        return if (url.lowercase().contains(".m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item)
        }
    }

    /** play.php / stream.php entries are proxies; movie and episode files are VOD. */
    internal fun detectStreamType(url: String) {
        val u = url.lowercase()
        // Proxy detection also scans the whole URL, query included.
        isProxyStream = u.contains("play.php") || u.contains("stream.php")
        // The query is cut off first, so an extension must end the path: /film.mp4?t=1 is VOD,
        // /film.mp4.txt is not.
        val path = u.substringBefore('?')
        // A proxy entry is never VOD, whatever its path. For example, /movie/play.php?id=3 is a
        // proxy.
        isVod = !isProxyStream && (path.contains("/movie/") || path.contains("/series/") ||
            listOf(".mp4", ".mkv", ".avi", ".mov").any { path.endsWith(it) })
    }

    internal fun playChannel(index: Int) {
        // An out-of-range index changes nothing, neither the index nor the title nor playback.
        val channel = playlist.getOrNull(index) ?: return
        currentIndex = index
        selectedIndexInOverlay = index
        currentChannelName = channel.name
        currentChannelLogoUrl = channel.logo
        // Channel info shows again on each change, and the same timer hides it with the controls.
        showChannelInfo = true
        showControlsTemporarily()
        playUrl(channel.url)
    }

    internal fun playUrl(url: String) {
        detectStreamType(url)
        // Any earlier error is cleared before the new URL starts.
        playbackErrorMessage = null
        if (isProxyStream) {
            // Set before the coroutine starts, so the resolving text can show at once. The player
            // listener clears it on error.
            isLoadingStream = true
            lifecycleScope.launch {
                try {
                    // An exception from either the resolve or the apply step goes to
                    // playProxyStreamError instead of escaping the coroutine.
                    applyProxyStream(resolveProxyStream(url))
                } catch (e: Exception) {
                    playProxyStreamError(e)
                }
            }
        } else {
            // A non-proxy URL goes straight to applyProxyStream, with no request of its own.
            applyProxyStream(url)
        }
    }

    /** Live channels step without wrapping; PlayerScreenContent wraps VOD itself. */
    internal fun prevChannel() {
        // At the first entry, Previous does nothing.
        if (currentIndex > 0) playChannel(currentIndex - 1)
    }

    internal fun nextChannel() {
        // At the last entry, or with an empty playlist, Next does nothing.
        if (currentIndex < playlist.lastIndex) playChannel(currentIndex + 1)
    }

    /** Shows the controls and the channel info, and hides them again after five seconds. */
    internal fun showControlsTemporarily() {
        controlsVisible = true
        // Cancelling the old job first keeps an earlier countdown from hiding the controls early.
        // Taps at 0 s and 3 s hide them at 8 s.
        hideControlsJob?.cancel()
        hideControlsJob = lifecycleScope.launch {
            delay(5_000)
            controlsVisible = false
            showChannelInfo = false
        }
    }

    /** Seeks within the VOD, clamped to 0..duration when the duration is known. */
    internal fun seekTo(positionMs: Long) {
        val duration = player.duration
        // With a known duration the target is clamped: +10s at 7 195 000 of 7 200 000 ms lands at
        // 7 200 000. With an unknown duration only a negative target is raised, to 0.
        val target = if (duration > 0) positionMs.coerceIn(0L, duration) else positionMs.coerceAtLeast(0L)
        player.seekTo(target)
        // Set at once, so the screen moves without waiting up to 500 ms for the poll.
        vodPosition = target
    }

    // Both steps go through seekTo and share its clamping, so -10s at 4 000 ms lands at 0.
    internal fun fastForward(stepMs: Long) = seekTo(player.currentPosition + stepMs)

    internal fun fastBackward(stepMs: Long) = seekTo(player.currentPosition - stepMs)
}
