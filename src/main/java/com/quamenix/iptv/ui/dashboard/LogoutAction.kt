/*
 * Logs out by wiping stored preferences, closing the profile view, then handing control to the
 * caller's callback.
 */
package com.quamenix.iptv.ui.dashboard

import android.content.Context
import androidx.compose.runtime.MutableState

internal fun logoutExecute(
    context: Context,
    onLogout: () -> Unit,
    showProfile: MutableState<Boolean>
) {
    val prefs = context.getSharedPreferences("ananda_prefs", Context.MODE_PRIVATE)
    prefs.edit().clear().apply()
    showProfile.value = false
    onLogout()
}
