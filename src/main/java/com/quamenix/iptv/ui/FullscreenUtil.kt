/*
 * Works through the compat insets controller, so the same call serves every supported API level.
 * It needs an activity whose window already exists.
 */
package com.quamenix.iptv.ui

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Immersive full screen: hides the status and navigation bars; a swipe shows them briefly. */
object FullscreenUtil {
    fun apply(activity: Activity) {
        val window = activity.window
        WindowCompat.getInsetsController(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // Bars swiped into view hide again by themselves, without apply being called again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
