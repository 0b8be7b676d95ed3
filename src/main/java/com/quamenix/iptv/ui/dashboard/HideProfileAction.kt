/*
 * Closes the profile view by clearing its shared visibility flag.
 */
package com.quamenix.iptv.ui.dashboard

import androidx.compose.runtime.MutableState

internal fun hideProfile(showProfile: MutableState<Boolean>) {
    showProfile.value = false
}
