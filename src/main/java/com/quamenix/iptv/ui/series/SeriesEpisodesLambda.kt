/*
 * Fills a lazy list with one focusable, clickable row per episode of dialogSeries. Each row keeps
 * its own focus flag, which drives a slight scale-up, a coloured border and a higher tonal
 * elevation. A click passes the episode url and a combined label to onPlayEpisode, then sets
 * episodeDialogSeries to null.
 */
package com.quamenix.iptv.ui.series

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.quamenix.iptv.data.Series

internal class SeriesEpisodesLambda(
    private val dialogSeries: Series,
    private val onPlayEpisode: (String, String) -> Unit,
    private val episodeDialogSeries: MutableState<Series?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val episodes = dialogSeries.episodes
        // With no key, rows are tracked by position, so reordering episodes would move a row's
        // remembered focus to whichever episode lands at that index.
        lazyColumn.items(
            count = episodes.size,
            key = null,
            contentType = ItemTypeLambda({ null }, episodes)
        ) { index: Int ->
            val episode = episodes[index]

            // Remembered per row, so focus survives recomposition but resets when the row leaves
            // composition.
            var isFocused by remember { mutableStateOf(false) }

            // Animates between 1 and 1.02, so a focused row grows by 2 percent instead of jumping.
            val scale by animateFloatAsState(if (isFocused) 1.02f else 1f)

            // Highlight the border only while the episode row has focus
            val borderColor = if (isFocused) Color(0xFFEA1E63) else Color.Transparent
            val shape = RoundedCornerShape(10.dp)

            // onFocusChanged comes before clickable so it sees that node's focus changes.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .scale(scale)
                    .onFocusChanged { isFocused = it.isFocused }
                    .border(2.dp, borderColor, shape)
                    .clickable {
                        // For title "Show" and episode "Pilot", the label is "Show - Pilot".
                        onPlayEpisode(episode.url, "${dialogSeries.title} - ${episode.name}")
                        // Cleared after the play callback, so episodeDialogSeries still holds the
                        // series while onPlayEpisode runs.
                        episodeDialogSeries.value = null
                    },
                shape = shape,
                color = Color(0xFF15151F),
                tonalElevation = if (isFocused) 4.dp else 0.dp
            ) {
                Text(
                    text = episode.name,
                    color = Color.White,
                    modifier = Modifier.padding(12.dp)
                )
            }
        }
    }
}
