/*
 * Draws a category name as bold white 20sp text, padded 4dp sideways and 12dp vertically. As a
 * LazyItemScope extension, it can only be called from inside a lazy list item.
 */
package com.quamenix.iptv.ui.livetv

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.CategoryLabel(cat: String) {
    Text(
        cat,
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}
