package com.quamenix.iptv

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Seeks to the position tapped on the VOD progress bar.
 */
internal class VodSeekHandler(
    private val scope: PointerInputScope,
    private val duration: Long,
    private val onSeek: (Long) -> Unit,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Clamped so taps past either edge stay in range. For example, x=150 of width 300 with
        // duration 60000 seeks to 30000.
        val percent = (offset.x / scope.size.width).coerceIn(0f, 1f)
        onSeek((percent * duration).toLong())
    }
}
