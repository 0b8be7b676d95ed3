/*
 * Fills a lazy row with one clickable chip per category string, with the current selection held in
 * a shared MutableState. Each chip remembers its own focus flag, which scales it up slightly and
 * draws a red border while focused. A click writes the chip's name into selectedCategory and
 * scrolls the passed-in listState back to its first item. Only the chip named exactly "All" is
 * bound to allCategoryFocusRequester, so callers can move focus to it.
 */
package com.quamenix.iptv.ui.movies

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quamenix.iptv.ui.livetv.CategoryChipContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CategoryRowContent(private val categories: List<String>, private val allCategoryFocusRequester: FocusRequester, private val selectedCategory: MutableState<String>, private val coroutineScope: CoroutineScope, private val listState: LazyListState) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
      lazyRow.items(categories.size) { index ->
        val cat = categories[index]
        // The match is exact and case-sensitive, so "all" would not get the focus requester.
        val isAll = cat == "All"
        // Reading selectedCategory.value during composition makes every chip recompose when the
        // selection changes.
        val isSelected = cat == selectedCategory.value
        var isFocused by remember { mutableStateOf(false) }
        // The scale animates between 1.0 and 1.03 each time isFocused flips, rather than jumping.
        val scale = animateFloatAsState(if (isFocused) 1.03f else 1.0f).value
        val border = if (isFocused) Color.Red else Color.Transparent
        // A selected chip gets an 18% white fill instead of 10%, and the gradient fades that fill
        // into 45% black.
        val bg = if (isSelected) Color.White.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.1f)
        val brush = Brush.verticalGradient(listOf(bg, Color.Black.copy(alpha = 0.45f)))
        val shape = RoundedCornerShape(20.dp)
        val baseModifier = Modifier.padding(end = 8.dp).height(40.dp).wrapContentWidth().scale(scale)
        // Only the "All" chip can receive focus programmatically
        val focusModifier = if (isAll) baseModifier.focusRequester(allCategoryFocusRequester) else baseModifier
        // onFocusChanged sits before clickable so it sees the focus state of this chip.
        Surface(focusModifier.onFocusChanged { focusState ->
          isFocused = focusState.isFocused
        }.clickable {
          selectedCategory.value = cat
          // animateScrollToItem suspends, so it is launched on coroutineScope and not called
          // directly from the click handler.
          coroutineScope.launch {
            listState.animateScrollToItem(0)
          }
        }.border(2.dp, border, shape), shape, Color.Transparent) {
          CategoryChipContent(brush, cat, isSelected)
        }
      }
    }
}
