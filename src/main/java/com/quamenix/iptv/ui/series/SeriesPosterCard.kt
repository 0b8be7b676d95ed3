/*
 * Draws one series as a fixed 100 by 150 dp poster tile that reacts to remote or keyboard focus.
 * One focused flag, written only by the focus callback, drives the animated scale, the border
 * colour and width, and the card elevation, so all of them change together when the tile gains or
 * loses focus. Clicking the card calls onOpenEpisodes, and the two row-edge flags stop focus from
 * moving sideways out of the row.
 */
package com.quamenix.iptv.ui.series

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.quamenix.iptv.data.Series

@Composable
fun SeriesPosterCard(
    series: Series,
    isFirstInRow: Boolean = false,
    isLastInRow: Boolean = false,
    onOpenEpisodes: () -> Unit
) {
    // Uses plain remember, so the flag starts false again whenever the card re-enters composition.
    var focused by remember { mutableStateOf(false) }

    // Animates between 1 and 1.08, so a focused 100 dp card draws about 108 dp wide. Scale changes
    // only drawing, not layout, so neighbouring cards do not move.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.08f else 1f,
        label = "scale"
    )

    val borderColor =
        if (focused) Color(0xFFEA1E63) else Color.Transparent

    val borderWidth =
        if (focused) 2.dp else 0.dp

    // Runs from transparent at the top of the caption box to 85% black at its bottom, which keeps
    // the white text readable over bright posters.
    val gradient = Brush.verticalGradient(
        listOf(
            Color.Transparent,
            Color.Black.copy(alpha = 0.85f)
        )
    )

    Card(
        onClick = onOpenEpisodes,
        shape = RoundedCornerShape(0.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (focused) 8.dp else 1.dp
        ),
        modifier = Modifier
            .padding(6.dp)
            .width(100.dp)
            .height(150.dp)
            .scale(scale)
            .onFocusChanged { focused = it.isFocused }
            .focusProperties {
                // FocusRequester.Cancel blocks the move, so pressing left on the first card or
                // right on the last card leaves focus where it is.
                if (isFirstInRow) left = FocusRequester.Cancel
                if (isLastInRow) right = FocusRequester.Cancel
            }
            .border(
                width = borderWidth,
                color = borderColor,
                shape = RoundedCornerShape(0.dp)
            )
    ) {
        Box(
            modifier = Modifier
                .background(Color.Black)
                .fillMaxSize()
        ) {

            // Skips the image when the poster is null, empty or whitespace, leaving the black
            // background as the placeholder while the caption still shows.
            if (!series.poster.isNullOrBlank()) {
                Image(
                    painter = rememberAsyncImagePainter(series.poster),
                    contentDescription = series.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // Comes after the image in the Box, so it draws on top of it, pinned to the
            // bottom-left.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(gradient)
                    .padding(6.dp)
            ) {
                Column {
                    Text(series.title, color = Color.White, fontSize = 11.sp, maxLines = 2)
                    // The count is the size of the episodes list, so an empty list shows "0
                    // Episodes".
                    Text(
                        "${series.episodes.size} Episodes",
                        color = Color(0xFFCCCCCC),
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}
