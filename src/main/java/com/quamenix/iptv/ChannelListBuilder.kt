/*
 * Renders one clickable row per channel into a lazy list, and is passed wherever a LazyListScope
 * content lambda is expected. Channels, selection and callback are fixed at construction, so a
 * changed selection needs a new builder, and a click only reports the row's index.
 */
package com.quamenix.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.quamenix.iptv.data.Channel

/** Each row: logo + name; the selected row is highlighted. */
internal class ChannelListBuilder(
    private val channels: List<Channel>,
    private val selectedIndex: Int,
    private val onChannelClick: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Rows are addressed by position, so index both looks up the channel and is what
        // onChannelClick receives; an empty list emits nothing.
        lazyColumn.items(channels.size) { index ->
            val ch = channels[index]
            // A selectedIndex outside the list, such as -1, highlights no row.
            val isSelected = index == selectedIndex
            // clickable and background come before padding, so the tap target and the tint cover
            // the padded area of the row too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onChannelClick(index) }
                    .background(
                        if (isSelected) Color(0xFFFFCC00).copy(alpha = 0.15f)
                        else Color.Transparent,
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fixed 32 dp size keeps the row layout steady before and after the logo
                // loads.
                AsyncImage(
                    model = ch.logo,
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color.Transparent),
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = ch.name,
                    color = if (isSelected) Color(0xFFFFCC00) else Color.White,
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}
