package com.quamenix.iptv

import android.widget.Toast
import com.quamenix.iptv.util.parseM3U
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun PlayerActivity.loadPlaylist(playlistUrlFromIntent: String, startUrl: String) {
    try {
        // Timestamp parameter bypasses cached copies of the playlist
        val separator = if (playlistUrlFromIntent.contains("?")) "&" else "?"
        val reloadUrl = "$playlistUrlFromIntent${separator}t=${System.currentTimeMillis()}"

        val content = withContext(Dispatchers.IO) {
            val req = Request.Builder()
                .url(reloadUrl)
                .header("Cache-Control", "no-cache")
                .build()
            // A missing body is read as empty content rather than raising an error.
            httpClient.newCall(req).execute().use { it.body?.string() ?: "" }
        }

        val parsed = parseM3U(content)
        // Only entries with a playable scheme or a play.php/stream.php URL are kept, matched
        // case-insensitively.
        playlist = parsed.filter { channel ->
            val u = channel.url.lowercase()
            u.startsWith("http://") ||
            u.startsWith("https://") ||
            u.startsWith("udp://") ||
            u.startsWith("rtmp://") ||
            u.contains("play.php") ||
            u.contains("stream.php")
        }

        if (playlist.isNotEmpty()) {
            // currentIndex may point past the filtered list, so it falls back to the first entry.
            val validStartIndex = currentIndex in playlist.indices
            if (!validStartIndex) currentIndex = 0
            selectedIndexInOverlay = currentIndex
            val firstUrl = playlist[currentIndex].url
            detectStreamType(firstUrl)
            playChannel(currentIndex)
        } else if (startUrl.isNotBlank()) {
            playUrl(startUrl)
        } else {
            Toast.makeText(this, "Playlist is empty", Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        // A closed player cancels the load; that is no failure to report or to play past.
        throw e
    } catch (e: Exception) {
        // Any other failure, including network errors from execute(), still falls back to startUrl
        // when one is given.
        Toast.makeText(this, "Failed to load playlist: ${e.message}", Toast.LENGTH_SHORT).show()
        if (startUrl.isNotBlank()) {
            playUrl(startUrl)
        }
    }
}
