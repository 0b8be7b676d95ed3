/*
 * Reports each tap in this pointer scope to onUserInteraction, suspending while it listens for
 * gestures.
 */
package com.quamenix.iptv

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectTapInteraction(onUserInteraction: () -> Unit) {
    detectTapGestures(onTap = { onUserInteraction() })
}
