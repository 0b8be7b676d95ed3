package com.quamenix.iptv.data.repository

import com.quamenix.iptv.data.Channel
import com.quamenix.iptv.data.SessionManager
import com.quamenix.iptv.util.extractTokenFromUrl
import com.quamenix.iptv.util.parseM3U
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

    /**
     * Repository for fetching IPTV content from remote APIs.
     *
     * Each content type has its own endpoint:
     * - Live TV: playlist_url (from login response)
     * - Movies: movies.php?token={token}
     * - Series: series.php?token={token}
     *
     * All responses are M3U/M3U8 playlists that get parsed into Channel objects.
     */
    class ContentRepository(
        private val sessionManager: SessionManager
    ) {

        private val client = OkHttpClient()

        /**
         * Re-validate the current session with the backend and update
         * SessionManager.playlistUrl from the response.  Failures are
         * silently swallowed — the caller will fall back to the cached URL.
         */
        private suspend fun refreshSessionIfNeeded() {
            val username = sessionManager.getUsername()
            val password = sessionManager.getPassword()
            // Without stored credentials there is nothing to re-validate.
            if (username.isNullOrEmpty() || password.isNullOrEmpty()) return

            val responseBody = try {
                val json = JSONObject().apply {
                    put("username", username)
                    put("password", password)
                    put("device_id", sessionManager.getDeviceId())
                }

                val request = Request.Builder()
                    .url("https://login.streamhost.example/login_api.php")
                    .post(
                        json.toString().toRequestBody(
                            "application/json; charset=utf-8".toMediaType()
                        )
                    )
                    .build()

                // execute() blocks, so it runs on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    client.newCall(request).execute().body?.string()
                }
            } catch (e: Exception) {
                // This returns from refreshSessionIfNeeded itself, not just from the try
                // expression, so callers go on with the cached URL.
                return // network error – keep existing URL
            }

            if (responseBody.isNullOrBlank()) return

            try {
                val json = JSONObject(responseBody)
                if (!json.optBoolean("success", false)) return

                val user = json.optJSONObject("user") ?: return
                // A top-level "type" of "admin" leaves the cached URL untouched; a missing type
                // counts as "customer".
                if (json.optString("type", "customer") == "admin") return

                // A missing, JSON null or blank playlist_url keeps the cached URL instead of
                // overwriting it with an empty value.
                val newUrl = if (user.isNull("playlist_url")) null else user.optString("playlist_url")
                if (!newUrl.isNullOrBlank()) {
                    sessionManager.setPlaylistUrl(newUrl)
                }
            } catch (_: Exception) {
                // parsing error – keep existing URL
            }
        }

        /** Fetch and parse live TV channels from the playlist_url */
        suspend fun fetchLiveChannels(): List<Channel> {
            // Refresh playlist_url in case the backend updated it
            refreshSessionIfNeeded()
            // The refresh must run first so the timestamped URL is built from the newest
            // playlistUrl.
            val url = appendTimestamp(sessionManager.getPlaylistUrl())
            val m3uContent = fetchText(url)
            val channels = parseM3U(m3uContent)
            return filterValidChannels(channels)
        }

        /** Fetch and parse movies using the token-based movies endpoint */
    suspend fun fetchMovies(): List<Channel> {
        val token = extractTokenFromUrl(sessionManager.getPlaylistUrl())
        val deviceId = sessionManager.getDeviceId()
        // Without a token, the bare endpoint is requested with no token or device_id.
        val url = appendTimestamp(
            if (!token.isNullOrEmpty()) {
                "https://play.streamhost.example/movies.php?token=$token&device_id=$deviceId"
            } else {
                "https://play.streamhost.example/movies.php"
            }
        )
        val m3uContent = fetchText(url)
        val movies = parseM3U(m3uContent)
        return filterValidChannels(movies)
    }

        /** Fetch and parse series using the token-based series endpoint */
    suspend fun fetchSeriesEpisodes(): List<Channel> {
        val token = extractTokenFromUrl(sessionManager.getPlaylistUrl())
        val deviceId = sessionManager.getDeviceId()
        val url = appendTimestamp(
            if (!token.isNullOrEmpty()) {
                "https://play.streamhost.example/series.php?token=$token&device_id=$deviceId"
            } else {
                "https://play.streamhost.example/series.php"
            }
        )
        val m3uContent = fetchText(url)
        val series = parseM3U(m3uContent)
        return filterValidChannels(series)
    }

        /** POST to the logout endpoint and clear the local session */
        suspend fun logout() {
            try {
                val json = JSONObject().apply {
                    put("device_id", sessionManager.getDeviceId())
                }
                val request = Request.Builder()
                    .url("https://logout.streamhost.example/logout_api.php")
                    .post(
                        json.toString().toRequestBody(
                            "application/json; charset=utf-8".toMediaType()
                        )
                    )
                    .build()
                withContext(Dispatchers.IO) {
                    // Only the call is needed, so the response is closed to release its
                    // connection.
                    client.newCall(request).execute().close()
                }
            } catch (_: Exception) {
                // Network errors should never prevent local logout
            }
            // The local session is cleared whether or not the logout request succeeded.
            sessionManager.clearSession()
        }

        /** Append a cache-buster timestamp so the M3U content is always fresh */
        private fun appendTimestamp(url: String): String {
            // "a/list.m3u" becomes "a/list.m3u?t=<millis>", and "a/get.php?x=1" becomes
            // "a/get.php?x=1&t=<millis>".
            val separator = if (url.contains("?")) "&" else "?"
            return "$url${separator}t=${System.currentTimeMillis()}"
        }

        /** Fetch raw text from a URL with no-cache headers */
        private suspend fun fetchText(url: String): String = withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .header("Cache-Control", "no-cache")
                .build()
            val response = client.newCall(request).execute()
            // An error status such as 401 or 500 is a failure, not an empty list.
            if (!response.isSuccessful) response.use { throw IOException("HTTP ${it.code}") }
            // A null body throws here; an empty string body is passed on to parseM3U.
            response.body?.string() ?: throw IllegalStateException("Empty response")
        }

        /** Allow only channels with a valid URL scheme for playback */
        private fun filterValidChannels(channels: List<Channel>): List<Channel> {
            return channels.filter { channel ->
                val url = channel.url.lowercase()
                url.startsWith("http://") ||
                url.startsWith("https://") ||
                url.startsWith("udp://") ||
                url.startsWith("rtmp://")
            }
        }
    }
