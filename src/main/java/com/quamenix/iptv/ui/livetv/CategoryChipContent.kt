/*
 * Two helpers for the category chip row: one draws a chip's inside, the other gives every chip the
 * same content type. The caller supplies the brush and the selected flag, so here selection
 * changes only the text colour.
 */
package com.quamenix.iptv.ui.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Inside of one category chip: the gradient background and the name on one line. */
@Composable
internal fun CategoryChipContent(bg: Brush, cat: String, selected: Boolean) {
    Box(Modifier.background(bg).padding(horizontal = 12.dp, vertical = 6.dp), Alignment.Center) {
        // One line only, so a long name cannot make its chip taller than the others.
        Text(cat, color = if (selected) Color.White else Color.Gray, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Content type of the category chips: all chips share one (null) type. */
internal object CategoryTypeDefault : (String) -> Any? {
    override fun invoke(category: String): Any? = null
}
