/*
 * Draws a focusable, clickable dashboard card with an icon above a one-line title and subtitle, on
 * a gradient tinted by the accent colour. One local focus flag, set by onFocusChanged, drives the
 * scale animation, the red border and the raised elevation together. The compact flag only shrinks
 * the fonts, the icon and the vertical padding; the layout stays the same.
 */
package com.quamenix.iptv.ui.dashboard

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UpdateCard(
    title:    String,
    subtitle: String,
    accent:   Color,
    iconRes:  Int,
    onClick:  () -> Unit,
    modifier: Modifier = Modifier,
    compact:  Boolean  = false,
) {
    // Starts false whenever the card enters composition and changes only through the focus
    // callback below; the caller never sees it.
    var focused by remember { mutableStateOf(false) }
    // Eases between 1 and 1.08 instead of jumping, so a 200 dp card grows to about 216 dp when
    // focused. Scaling is applied at draw time, so neighbouring cards are not pushed aside.
    val scale by animateFloatAsState(if (focused) 1.08f else 1f)
    val borderColor = if (focused) Color(0xFFFF3B30) else Color.Transparent

    val titleFontSize  = if (compact) 16.sp  else 20.sp
    val subFontSize    = if (compact) 12.sp  else 14.sp
    val iconSize       = if (compact) 80.dp  else 120.dp
    val verticalPad    = if (compact) 12.dp  else 16.dp

    // Order matters here: scale comes first, so the border and the click area grow with the card.
    // onFocusChanged sits before clickable, so it sees the focus that the clickable node receives.
    // The border reuses the 32 dp corner of the shape, so the outline follows the clipped edge.
    Surface(
        modifier = modifier
            .scale(scale)
            .onFocusChanged { focused = it.isFocused }
            .border(4.dp, borderColor, RoundedCornerShape(32.dp))
            .clickable(onClick = onClick),
        shape          = RoundedCornerShape(32.dp),
        tonalElevation = if (focused) 20.dp else 10.dp,
        shadowElevation = if (focused) 26.dp else 12.dp
    ) {
        // The background is set before the padding, so the gradient fills the whole card.
        // fillMaxSize means the caller's modifier decides the card's size, and SpaceBetween keeps
        // the icon at the top and the text at the bottom.
        Column(
            modifier = Modifier
                .background(
                    Brush.verticalGradient(listOf(accent.copy(0.4f), Color(0xFF11121B)))
                )
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = verticalPad),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The padding sits inside the fixed size, so it shrinks the image: a 120 dp box leaves
            // 104 dp, and a compact 80 dp box leaves 64 dp.
            Box(
                modifier = Modifier
                    .size(iconSize)
                    .padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter            = painterResource(iconRes),
                    contentDescription = null,
                    modifier           = Modifier.fillMaxSize()
                )
            }
            Column(
                modifier            = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Both texts are limited to one line with an ellipsis, so long strings cannot make
                // the card taller.
                Text(
                    title,
                    color      = Color.White,
                    fontSize   = titleFontSize,
                    fontWeight = FontWeight.Bold,
                    maxLines   = 1,
                    overflow   = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    subtitle,
                    color    = Color(0xFFDFDFDF),
                    fontSize = subFontSize,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
