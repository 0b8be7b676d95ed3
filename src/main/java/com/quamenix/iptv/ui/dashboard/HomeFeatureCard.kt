package com.quamenix.iptv.ui.dashboard

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

/**
 * Feature tile showing an icon from [iconRes] above a title and subtitle.
 * The card scales up and gets a coloured border while focused.
 */
@Composable
fun HomeFeatureCard(
    title: String,
    subtitle: String,
    accent: Color,
    iconRes: Int,
    onClick: () -> Unit,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
    /** Optional focus requester used to direct upward D‑pad focus. */
    focusUp: FocusRequester? = null
) {
    // One focus flag drives the scale, border colour, zIndex and both elevations, so they all
    // switch together.
    var focused by remember { mutableStateOf(false) }
    // scale only changes drawing, not layout. A 200dp-wide card draws 216dp wide when focused and
    // overlaps its neighbours without moving them, which is why zIndex is raised below.
    val scale by animateFloatAsState(if (focused) 1.08f else 1f)
    // The 4dp border is always drawn; only its colour changes, so focus never alters the card's
    // size.
    val borderColor = if (focused) Color(0xFFFF3B30) else Color.Transparent
    // Determine icon and paddings based on compact flag
    // When compact is true, reduce icon size, vertical padding and font sizes.
    val iconSize = if (compact) 80.dp else 120.dp
    val verticalPadding = if (compact) 12.dp else 16.dp
    val titleFontSize = if (compact) 16.sp else 20.sp
    val subtitleFontSize = if (compact) 12.sp else 14.sp

    // The modifier order matters. focusProperties and onFocusChanged come before clickable, which
    // makes the card focusable, so they apply to that focus target. scale comes before border, so
    // the border grows with the card.
    Surface(
        modifier = modifier
            .scale(scale)
            .onFocusChanged { focused = it.isFocused }
            // If a focusUp requester is supplied, D‑pad UP moves focus to it
            // instead of following the default focus traversal.
            .focusProperties {
                if (focusUp != null) {
                    up = focusUp
                }
            }
            // Raise focused item above its siblings so its border is never cut off.
            .zIndex(if (focused) 1f else 0f)
            .border(4.dp, borderColor, RoundedCornerShape(32.dp))
            .clickable { onClick() },
        shape = RoundedCornerShape(32.dp),
        tonalElevation = if (focused) 20.dp else 10.dp,
        shadowElevation = if (focused) 26.dp else 12.dp
    ) {
        // SpaceBetween pins the icon to the top and the title block to the bottom, whatever height
        // the caller's modifier gives the card.
        Column(
            modifier = Modifier
                // Apply a vertical gradient derived from the accent colour.
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            accent.copy(alpha = 0.4f),
                            Color(0xFF11131B)
                        )
                    )
                )
                .fillMaxSize()
                .padding(horizontal = 20.dp, vertical = verticalPadding),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Render the provided icon as a Painter so both vector and raster
            // assets are supported, sized according to the compact state.
            Box(
                modifier = Modifier.size(iconSize).padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The icon box is padded 8dp on each side, so the image gets iconSize minus 16dp:
                // 104dp normally, 64dp when compact.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = title,
                    modifier = Modifier.fillMaxSize()
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Single-line ellipsised text keeps long titles from growing the card or pushing
                // the icon.
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    fontSize = titleFontSize,
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = subtitle,
                    fontSize = subtitleFontSize,
                    color = Color(0xFFDFDFDF),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
