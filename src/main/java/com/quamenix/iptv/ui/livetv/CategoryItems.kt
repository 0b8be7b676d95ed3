/*
 * Builds a horizontal row of category chips inside a lazy list, with one chip for each string in
 * categories. Each chip compares itself with the shared selectedCategoryState. Clicking a chip
 * writes its name into that state and scrolls the list driven by listState back to its first item.
 * The chip named "All" is bound to allCategoryFocusRequester so callers can move focus to it.
 * Drawing the chip's inside is left to CategoryChipContent.
 */
package com.quamenix.iptv.ui.livetv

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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CategoryItems(
    private val categories: List<String>,
    private val allCategoryFocusRequester: FocusRequester,
    private val selectedCategoryState: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        // The key is null, so chips are tracked by position, and reordering categories moves
        // remembered focus state to another chip.
        lazyRow.items(
            count = categories.size,
            key = null,
            contentType = { index -> CategoryTypeDefault(categories[index]) },
        ) { index ->
            val cat = categories[index]
            // This is an exact, case-sensitive match, so "all" or "ALL" would not get the focus
            // requester.
            val isAll = (cat == "All")
            // Reading selectedCategoryState.value here ties each chip to selection changes. A new
            // selection recomposes the chips, so the highlight moves without extra wiring.
            val isSelected = cat == selectedCategoryState.value
            // The focus flag lives in the item's slot and starts false. It only changes through
            // the onFocusChanged callback below.
            var isFocused by remember { mutableStateOf(false) }
            // This uses the default animation spec, so gaining or losing focus eases the size
            // rather than jumping.
            val scale by animateFloatAsState(
                if (isFocused) 1.03f else 1.0f
            )

            val borderColor = if (isFocused) Color.Red else Color.Transparent
            // The top stop is white at 0.18 alpha when the chip is selected and 0.1 otherwise. It
            // fades to black at 0.45, so selection only brightens the upper part.
            val bg = Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = if (isSelected) 0.18f else 0.1f),
                    Color.Black.copy(alpha = 0.45f)
                )
            )
            Surface(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .height(40.dp)
                    .wrapContentWidth()
                    .scale(scale)
                    .then(if (isAll) Modifier.focusRequester(allCategoryFocusRequester) else Modifier)
                    .onFocusChanged {
                        // Focus drives the red border and the 1.03 scale.
                        isFocused = it.isFocused
                    }
                    .clickable {
                        selectedCategoryState.value = cat
                        // animateScrollToItem suspends, so it runs in the supplied scope. The
                        // selection update above is not held up by it.
                        coroutineScope.launch { listState.animateScrollToItem(0) }
                    }
                    .border(2.dp, borderColor, RoundedCornerShape(20.dp)),
                shape = RoundedCornerShape(20.dp),
                color = Color.Transparent
            ) {
                // Passes the gradient, the name and the selected flag that the chip's content
                // needs to render.
                CategoryChipContent(bg, cat, isSelected)
            }
        }
    }
}
