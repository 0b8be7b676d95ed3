/*
 * Probes a URL with a HEAD request on the IO dispatcher, giving false for non-2xx replies or any
 * thrown exception.
 */
package com.quamenix.iptv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

private suspend fun testUrl(url: String): Boolean = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder().url(url).head().build()
        proxyHttpClient.newCall(request).execute().isSuccessful
    } catch (e: Exception) { false }
}
