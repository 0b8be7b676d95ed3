/*
 * Draws a category name as a bold white 20sp heading padded 4dp horizontally and 12dp vertically,
 * for use inside a lazy list item.
 */
package com.quamenix.iptv.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.CategoryLabel(cat: String) {
      // Positional arguments after the modifier fill color and then fontSize.
      Text(cat, Modifier.padding(horizontal = 4.dp, vertical = 12.dp), Color.White, 20.sp, fontWeight = FontWeight.Bold)
}
