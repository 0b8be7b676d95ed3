/*
 * Sends each tap in this pointer scope to a VodSeekHandler that holds the media duration and the
 * seek callback.
 */
package com.quamenix.iptv

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectVodTapSeek(
    duration: Long,
    onSeek: (Long) -> Unit,
) {
    detectTapGestures(onTap = VodSeekHandler(this, duration, onSeek))
}
