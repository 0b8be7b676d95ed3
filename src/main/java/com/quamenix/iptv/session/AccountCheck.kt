/*
 * Sends the login request again with the saved username, password and device id, then reads the
 * JSON answer in order: success flag, user object, status, then name. It writes nothing to the
 * session; it only reports through the two callbacks. The request runs on Dispatchers.IO, while
 * the checks and callbacks run on the caller's dispatcher.
 */
package com.quamenix.iptv.session

import android.content.Context
import com.quamenix.iptv.config.AppConfig
import com.quamenix.iptv.data.Screen
import com.quamenix.iptv.data.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Signs the saved session in again, as LoginScreen does, to learn whether the account is still
 * active. A refusal, or a user whose status is not "active", goes to the Account Issue screen; an
 * active user's name is handed to updateUserName. Without a saved session, or when the server
 * can't be reached or gives no readable answer, nothing changes.
 */
suspend fun verifyAccountStillActive(
    context: Context,
    navigateToAccountIssue: (Screen) -> Unit,
    updateUserName: (String) -> Unit
) {
    val session = SessionManager(context)
    if (!session.isLoggedIn()) return
    // A missing username becomes empty. It is also the fallback name at the end.
    val username = session.getUsername().orEmpty()

    val body = JSONObject().apply {
        put("username", username)
        put("password", session.getPassword())
        put("device_id", session.getDeviceId())
    }.toString()
    val request = Request.Builder()
        .url(AppConfig.LOGIN_API_URL)
        .post(body.toRequestBody("application/json".toMediaType()))
        .build()

    val json = try {
        val text = withContext(Dispatchers.IO) {
            // Uses a fresh client per call, and use closes the response even if reading fails. A
            // non-2xx reply with a body is still parsed, since execute does not throw on HTTP
            // status.
            OkHttpClient().newCall(request).execute().use { it.body?.string() }
        }
        if (text.isNullOrBlank()) return
        JSONObject(text)
    } catch (e: Exception) {
        // A JSONException from a malformed body lands here as well as network failures.
        return
    }

    // A missing success flag counts as false, so an answer without it also leads to the issue
    // screen.
    if (!json.optBoolean("success", false)) {
        navigateToAccountIssue(Screen.AccountIssue(json.optString("message", "Login failed")))
        return
    }
    // Like LoginScreen, an answer without a user object carries nothing more to check.
    val user = json.optJSONObject("user") ?: return
    val status = user.optString("status", "")
    // Case is ignored, so "Active" passes. A missing status reads as blank and is shown as
    // unknown.
    if (!status.equals("active", ignoreCase = true)) {
        navigateToAccountIssue(Screen.AccountIssue("Account status: ${status.ifBlank { "unknown" }}"))
        return
    }
    // The name is read as LoginScreen reads it: an admin's "name", a customer's "username".
    val nameKey = if (json.optString("type", "customer") == "admin") "name" else "username"
    // The saved username stands in when the key is absent.
    updateUserName(user.optString(nameKey, username))
}
