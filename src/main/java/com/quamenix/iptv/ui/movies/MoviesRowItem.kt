/*
 * Draws one lazy-list item as a horizontally scrolling row of movie posters with 4 dp side
 * padding. Each poster sits in a Box whose focus properties come from a CancelEdgeFocus built from
 * the poster's first and last flags. A click passes the movie, onPlay and context to
 * PlayStreamAction. The remember call reuses that focus object until the flags change.
 */
package com.quamenix.iptv.ui.movies

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import com.quamenix.iptv.data.Channel

internal class MoviesRowItem(
    private val itemsInCat: List<Channel>,
    private val onPlay: (String, String) -> Unit,
    private val context: Context
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        LazyRow(contentPadding = PaddingValues(horizontal = 4.dp)) {
            // Items are iterated by index rather than by value, so each poster knows its position
            // at either end of the row.
            items(itemsInCat.size) { index ->
                val movie = itemsInCat[index]
                // With three movies, index 0 is first and index 2 is last; a one-item row sets
                // both flags true.
                val isFirst = index == 0
                val isLast = index == itemsInCat.lastIndex
                // Focus behaviour at the row edges depends on the item's position
                val edgeFocus = remember(isFirst, isLast) { CancelEdgeFocus(isFirst, isLast) }
                Box(
                    modifier = Modifier.focusProperties(edgeFocus),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The trailing () runs the action that PlayStreamAction builds, on every click.
                    MoviePosterCard(movie) { PlayStreamAction(movie, onPlay, context)() }
                }
            }
        }
    }
}
