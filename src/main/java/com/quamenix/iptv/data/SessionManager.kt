/*
 * Stores login state, credentials, the playlist address and profile details in private shared
 * preferences, and reads them back with defaults. Callers either set fields one at a time or store
 * a whole login result through saveLoginSession. clearSession wipes every key, so later reads
 * return their defaults again. All writes use apply, which queues them asynchronously instead of
 * committing before the method returns.
 */
package com.quamenix.iptv.data

import android.content.Context
import android.provider.Settings
import com.quamenix.iptv.config.AppConfig

class SessionManager(private val context: Context) {
    private val prefs = context.getSharedPreferences("ananda_prefs", Context.MODE_PRIVATE)

    fun isLoggedIn(): Boolean = prefs.getBoolean("logged_in", false)
    fun setLoggedIn(value: Boolean) = prefs.edit().putBoolean("logged_in", value).apply()

    /**
     * With no stored name this returns "Guest User" rather than null, and setUsername(null)
     * removes the key, so the same default comes back.
     */
    fun getUsername(): String? = prefs.getString("username", "Guest User")
    fun setUsername(value: String?) = prefs.edit().putString("username", value).apply()

    fun getPassword(): String? = prefs.getString("password", null)
    fun setPassword(value: String?) = prefs.edit().putString("password", value).apply()

    /**
     * Falls back to the configured default playlist when nothing is stored, for example after
     * clearSession.
     */
    fun getPlaylistUrl(): String {
        return prefs.getString("playlist_url", null) ?: AppConfig.PLAYLIST_URL
    }

    fun setPlaylistUrl(value: String) = prefs.edit().putString("playlist_url", value).apply()

    fun getDeviceId(): String {
        // Reads the platform ANDROID_ID, and a null result becomes the fixed unknown-device
        // marker.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: "unknown-device"
    }

    fun saveLoginSession(
        username: String,
        email: String,
        expiryDate: String,
        status: String,
        deviceLimit: Int,
        pass: String,
        newPlaylistUrl: String?,
        packageName: String?
    ) {
        // All fields go through one editor so they are applied together. A null packageName
        // removes any earlier package entry.
        prefs.edit()
            .putBoolean("logged_in", true)
            .putString("username", username)
            .putString("password", pass)
            // A missing or blank playlist URL falls back to the default one
            .putString("playlist_url", newPlaylistUrl.takeIf { !it.isNullOrBlank() } ?: AppConfig.PLAYLIST_URL)
            .putString("profile_email", email)
            .putString("profile_expiry_date", expiryDate)
            .putString("profile_status", status)
            .putInt("profile_device_limit", deviceLimit)
            .putString("profile_package", packageName)
            .apply()
    }

    /**
     * Also removes the logged_in flag, so isLoggedIn returns false afterwards.
     */
    fun clearSession() {
        prefs.edit().clear().apply()
    }
}
