/*
 * Draws one movie as a fixed 110×160 dp card whose only state is whether it has focus. Focus
 * drives an animated scale and a coloured border. The logo, if any, fills the card and the name
 * sits over it on a gradient strip. A click forwards to onClick.
 */
package com.quamenix.iptv.ui.movies

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.quamenix.iptv.data.Channel

/** Poster card of one movie: its logo as the poster, its name at the bottom; grows while focused. */
@Composable
fun MoviePosterCard(channel: Channel, onClick: () -> Unit) {
    // Remembered per card across recompositions and set by onFocusChanged below.
    var focused by remember { mutableStateOf(false) }
    // Animates to 1.08 on focus and back to 1 on leaving, instead of jumping.
    val scale by animateFloatAsState(targetValue = if (focused) 1.08f else 1f, label = "scale")
    // Goes from clear at the top of the name strip to 85% black at its bottom, so the white name
    // stays readable over any poster.
    val gradient = Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f)))

    Card(
        onClick = onClick,
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        modifier = Modifier
            .padding(6.dp)
            .width(110.dp)
            .height(160.dp)
            .scale(scale)
            .onFocusChanged { focused = it.isFocused }
            .border(if (focused) 2.dp else 0.dp, if (focused) Color(0xFFEA1E63) else Color.Transparent, RoundedCornerShape(6.dp))
    ) {
        Box(Modifier.background(Color.Black).fillMaxSize()) {
            // A null or blank logo draws no image, and the black box serves as the poster.
            if (!channel.logo.isNullOrBlank()) {
                Image(
                    painter = rememberAsyncImagePainter(channel.logo),
                    contentDescription = channel.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Drawn after the image so it lies on top, with at most two lines and an ellipsis.
            Text(
                channel.name,
                color = Color.White,
                fontSize = 11.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().background(gradient).padding(6.dp)
            )
        }
    }
}
