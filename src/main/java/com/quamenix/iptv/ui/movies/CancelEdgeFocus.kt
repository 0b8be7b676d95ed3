package com.quamenix.iptv.ui.movies

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

// Stops focus from moving past the first and last items of a row
internal class CancelEdgeFocus(private val isFirstItem: Boolean, private val isLastItem: Boolean) : Function1<FocusProperties, Unit> {
    override fun invoke(focusProperties: FocusProperties) {
      // Cancel blocks the D-pad move, so focus stays on the edge item instead of leaving the row.
      if (isFirstItem) {
        focusProperties.left = FocusRequester.Cancel
      }

      if (isLastItem) {
        focusProperties.right = FocusRequester.Cancel
      }
    }
}
