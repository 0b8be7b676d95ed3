package com.quamenix.iptv.ui.movies

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

// Stops focus from moving past the first and last items of a row
internal class CancelEdgeFocus(private val isFirstItem: Boolean, private val isLastItem: Boolean) : Function1<FocusProperties, Unit> {
    override fun invoke(p1: FocusProperties) {
      val `$this$focusProperties`: FocusProperties = p1
      // Cancel blocks the D-pad move, so focus stays on the edge item instead of leaving the row.
      if (isFirstItem) {
        `$this$focusProperties`.left = FocusRequester.Cancel;
      }

      if (isLastItem) {
        `$this$focusProperties`.right = FocusRequester.Cancel;
      }
    }
}
