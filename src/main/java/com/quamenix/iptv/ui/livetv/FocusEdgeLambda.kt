package com.quamenix.iptv.ui.livetv

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

// Keeps focus from leaving the row past its first or last item.
internal class FocusEdgeLambda(
    private val isFirstItem: Boolean,
    private val isLastItem: Boolean
) : Function1<FocusProperties, Unit> {
    /**
     * Cancel blocks the move, so an item that is both first and last blocks both directions.
     */
    override fun invoke(focusProperties: FocusProperties) {
        if (isFirstItem) {
            focusProperties.left = FocusRequester.Cancel
        }
        if (isLastItem) {
            focusProperties.right = FocusRequester.Cancel
        }
    }
}
