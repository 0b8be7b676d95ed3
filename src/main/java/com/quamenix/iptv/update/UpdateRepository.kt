/*
 * Fetches and validates the remote update description, returning null for any problem instead of
 * throwing.
 */
package com.quamenix.iptv.update

import com.quamenix.iptv.data.UpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object UpdateRepository {
    private const val UPDATE_INFO_URL = "https://update.app-vendor.example/update-phone.json"

    /**
     * Fetches update JSON from remote JSON endpoint and returns UpdateInfo or null.
     * JSON expected format:
     * { "versionCode": 32, "apkUrl": "https://..." }
     */
    suspend fun fetch(): UpdateInfo? {
        try {
            // The blocking OkHttp call runs on the IO dispatcher; a missing body yields null.
            val txt = withContext(Dispatchers.IO) {
                val client = OkHttpClient()
                val req = Request.Builder().url(UPDATE_INFO_URL).build()
                val resp = client.newCall(req).execute()
                resp.body?.string()
            } ?: return null
            val obj = JSONObject(txt)
            val vc = obj.optInt("versionCode", -1)
            val apk = obj.optString("apkUrl", "")
            // Missing fields fall back to -1 and an empty string, so either gap yields null, as
            // does JSON that fails to parse and is caught below.
            return if (vc > 0 && apk.isNotBlank()) UpdateInfo(vc, apk) else null
        } catch (e: Exception) {
            return null
        }
    }
}
