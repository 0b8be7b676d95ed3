/*
 * Fetches support contact details from a remote JSON document and turns them into a map of display
 * fields.
 */
package com.quamenix.iptv.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL

object JsonLoader {

    private const val JSON_URL =
        "https://update.streamhub.example/support-info.json"

    suspend fun loadSupportInfo(): Map<String, Any> {
        return try {
            // Runs the blocking network read on the IO dispatcher so the calling coroutine's
            // thread is not blocked.
            withContext(Dispatchers.IO) {
                val json = URL(JSON_URL).readText()
                JSONObject(json).let {
                    // A key that is absent from the JSON gets its built-in default, so a
                    // successful load always yields all five entries.
                    mapOf(
                        "title" to it.optString("title", "24/7 Support"),
                        "description" to it.optString("description", "Need help? We're here for you"),
                        "email" to it.optString("email", "support@streamhub.example"),
                        "phone" to it.optString("phone", "+1 (000) 000-0000"),
                        "website" to it.optString("website", "www.streamhub.example")
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure, whether a network error or malformed JSON, returns an empty map, so
            // callers must handle the no-data case.
            Log.e("JsonLoader", "Failed to load JSON", e)
            emptyMap()
        }
    }
}
