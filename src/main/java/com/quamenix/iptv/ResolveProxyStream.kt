package com.quamenix.iptv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun PlayerActivity.resolveProxyStream(url: String): String = withContext(Dispatchers.IO) {
        val requestBuilder = Request.Builder().url(url)
        proxyStreamHeaders.forEach { (key, value) ->
            requestBuilder.header(key, value)
        }
        val request = requestBuilder.build()

        val response = proxyHttpClient.newCall(request).execute()
        val contentType = response.header("Content-Type") ?: ""

        // If the response points to another stream URL, use that one
        val location = response.header("Location") ?: ""
        // Any Location containing "://", ".m3u8" or ".ts" wins before the body is read; the
        // response is closed so its connection is released.
        if (location.isNotEmpty() && (location.contains(".m3u8") || location.contains(".ts") || location.contains("://"))) {
            response.close()
            return@withContext location
        }

        // If response is a list pointing at a stream, extract stream URL from it. A media
        // playlist (#EXTINF segments) is itself the stream, so the original URL is kept.
        val body = response.body?.string() ?: ""
        if (!body.contains("#EXTINF") && body.contains("http") && (body.contains(".m3u8") || body.contains(".ts"))) {
            // Try to extract a usable stream URL
            val urlPattern = Regex("(https?://[^\\s\"']+)")
            // Only the first http(s) URL in the body is used, e.g. the first variant line.
            val match = urlPattern.find(body)
            if (match != null) {
                return@withContext match.value
            }
            // Body looked like a playlist but held no matching URL, so keep the original.
            return@withContext url
        }

        // Fallback: return original URL
        return@withContext url
}
