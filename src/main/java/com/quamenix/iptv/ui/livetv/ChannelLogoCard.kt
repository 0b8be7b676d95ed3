/*
 * Draws one channel as a fixed-size card for a focus-driven grid, showing a logo or a placeholder
 * with the channel name beneath it. Focus changes update the local focused flag, which drives the
 * scale animation, the border colour and the border width together. The row-position flags decide
 * whether focus may leave the card sideways.
 */
package com.quamenix.iptv.ui.livetv

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.quamenix.iptv.data.Channel

/**
 * Both row flags default to false, so a card in the middle of a row leaves normal left and right
 * focus search untouched; onClick is handed to the Card, which fires it on click or select.
 */
@Composable
fun ChannelLogoCard(
    ch: Channel,
    isFirstInRow: Boolean = false,
    isLastInRow: Boolean = false,
    onClick: () -> Unit
) {
    // Set only by onFocusChanged and held per card, so each card in a row tracks its own focus
    // separately.
    var focused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    // Animates between 1 and 1.07 whenever focus flips, so a 95dp-wide card is drawn about
    // 101.65dp wide while focused.
    val scale by animateFloatAsState(targetValue = if (focused) 1.07f else 1f, label = "scale")
    val borderColor = if (focused) Color.Red else Color.White.copy(alpha = 0.15f)
    val borderWidth = if (focused) 3.dp else 1.dp

    // Fades from 10% white at the top to 30% black at the bottom and shows through the transparent
    // container colour set on the Card.
    val glassGradient = Brush.verticalGradient(
        listOf(
            Color.White.copy(alpha = 0.10f),
            Color.Black.copy(alpha = 0.30f)
        )
    )

    // Keep focus from leaving the row sideways at its first and last cards
    val focusProps = remember(isFirstInRow, isLastInRow) {
        { props: FocusProperties ->
            if (isFirstInRow) props.left = FocusRequester.Cancel
            if (isLastInRow) props.right = FocusRequester.Cancel
        }
    }

    // onFocusChanged sits before the card's own clickable so it sees that node's focus. Scale only
    // changes drawing, not layout, so a focused card never pushes its neighbours.
    Card(
        onClick = onClick,
        modifier = Modifier
            .padding(4.dp)
            .width(95.dp)
            .height(105.dp)
            .scale(scale)
            .onFocusChanged { focused = it.isFocused }
            .focusProperties(focusProps)
            .border(borderWidth, borderColor, RoundedCornerShape(8.dp)),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        interactionSource = interactionSource
    ) {
        // The 4dp inner padding leaves an 87 by 97dp area inside the 95 by 105dp card for the
        // logo, spacer and name.
        Box(
            modifier = Modifier
                .background(glassGradient)
                .fillMaxSize()
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null, empty or whitespace-only logo shows the placeholder and starts no image
                // request.
                if (!ch.logo.isNullOrBlank()) {
                    val painter = rememberAsyncImagePainter(ch.logo)
                    // ContentScale.Fit keeps the whole logo inside the 55dp square, leaving empty
                    // bands when its aspect ratio is not square.
                    Image(
                        painter = painter,
                        contentDescription = ch.name,
                        modifier = Modifier.size(55.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // The same 55dp size as the logo keeps the names at one height across cards
                    // with and without logos.
                    Box(
                        modifier = Modifier.size(55.dp).background(Color.Black.copy(alpha = 0.3f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "No Logo",
                            color = Color.White,
                            fontSize = 9.sp
                        )
                    }
                }
                Spacer(Modifier.height(3.dp))
                // One line with an ellipsis stops a long name from overflowing the fixed card
                // height.
                Text(
                    text = ch.name,
                    color = Color.White,
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
