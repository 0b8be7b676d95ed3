/*
 * Draws the header of a series list: a search field bound to a shared query and a horizontal row
 * of category chips. Typing replaces the query text, and clicking a chip changes the selected
 * category and scrolls the given list back to its first item. Focus drives the visuals. The
 * focused search field grows slightly and becomes editable, and a focused chip grows and gets a
 * red border. Content extends LazyItemScope, so it is meant to run as an item inside a lazy list.
 */
package com.quamenix.iptv.ui.series

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller owns all the states passed in. This class only reads and writes them, so anything
 * else observing the same states sees the changes.
 */
class SeriesHeader(
    private val query: MutableState<String>,
    private val categories: List<String>,
    private val selectedCategory: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
) {
    /**
     * Builds the header, with the search field above the category row, both inside one padded
     * column.
     */
    @Composable
    fun LazyItemScope.Content() {
        val padding = 12.dp
        val modifier = Modifier.fillMaxWidth().padding(horizontal = padding)

        Column(modifier = modifier) {
            // Both flags are remembered across recompositions. The same focus callback always sets
            // them together, so they hold the same value.
            val isHeaderFocused = remember { mutableStateOf(false) }
            val isSearchFocused = remember { mutableStateOf(false) }
            // Gaining focus eases the field from normal size to 1% larger, and losing focus eases
            // it back.
            val headerScale = animateFloatAsState(if (isHeaderFocused.value) 1.01f else 1f)

            // The key handler returns false, so every key event passes on unconsumed.
            val headerModifier = Modifier.fillMaxWidth().scale(headerScale.value)
                .onFocusChanged { focusState -> isHeaderFocused.value = focusState.isFocused; isSearchFocused.value = focusState.isFocused }
                .onPreviewKeyEvent { false }

            // The field is read-only while unfocused, so it only accepts typing after it receives
            // focus. Each edit writes the full new text into the query.
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = headerModifier,
                readOnly = !isSearchFocused.value,
                placeholder = { Text("Search series...") },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    // Cursor is only shown while the search field is being edited
                    cursorColor = if (isSearchFocused.value) Color.White else Color.Transparent,
                    focusedBorderColor = Color(0xFFFF4081),
                    unfocusedBorderColor = Color.Gray
                )
            )

            // The start padding adds to the column's horizontal padding, so the first chip sits
            // 24dp from the edge.
            LazyRow(modifier = Modifier.padding(start = padding, top = 10.dp), contentPadding = PaddingValues(vertical = 8.dp)) {
                items(categories) { cat ->
                    val selected = cat == selectedCategory.value
                    // Each chip remembers its own focus flag within its item.
                    val isFocused = remember { mutableStateOf(false) }
                    val scale = animateFloatAsState(if (isFocused.value) 1.03f else 1f)

                    // onFocusChanged comes before clickable in the chain so that it reports this
                    // chip's focus, which drives the scale and the red border.
                    val itemModifier = Modifier.padding(end = 8.dp)
                        .scale(scale.value)
                        .onFocusChanged { state -> isFocused.value = state.isFocused }
                        .clickable {
                            // Selection is compared by string equality, so two chips with the same
                            // name would both show as selected.
                            selectedCategory.value = cat
                            // Jump back to the start of the list for the new category
                            coroutineScope.launch { listState.scrollToItem(0) }
                        }
                        .border(2.dp, if (isFocused.value) Color.Red else Color.Transparent, RoundedCornerShape(20.dp))

                    // The surface is transparent, so a chip shows only through its border and
                    // text.
                    Surface(modifier = itemModifier, shape = RoundedCornerShape(20.dp), color = Color.Transparent) {
                        // The selected chip gets red semibold text, and the rest stay white and
                        // plain.
                        val textColor = if (selected) Color.Red else Color.White
                        val style = if (selected) TextStyle(fontWeight = FontWeight.SemiBold) else TextStyle()
                        Text(cat, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), style = style, color = textColor, maxLines = 1)
                    }
                }
            }
        }
    }
}
