/*
 * Renders one category's channels as a horizontally scrolling row of logo cards, and is passed
 * around as a composable lambda that a lazy list calls for a single item. Each card is wrapped in
 * a box whose focus properties depend on whether it sits at either end of the row, and its click
 * action is built from the channel, the play callback and the context.
 */
package com.quamenix.iptv.ui.livetv

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import com.quamenix.iptv.data.Channel

// Content of one category: a horizontal row of channel cards.
internal class CategoryRowItem(
    private val itemsInCat: List<Channel>,
    private val onPlay: (String, String) -> Unit,
    private val context: Context,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LazyRow(contentPadding = PaddingValues(horizontal = 4.dp)) {
            itemsIndexed(itemsInCat) { index, ch ->
                val isFirstInRow = index == 0
                // With a single channel, index 0 is also lastIndex, so that card gets both flags
                // set to true.
                val isLastInRow = index == itemsInCat.lastIndex
                // Focus rules depend on whether the card sits at either end of the row.
                val rowItemFocusProps = remember(isFirstInRow, isLastInRow) {
                    // Keyed on both flags, so the focus lambda is rebuilt only when a card's
                    // position at the row's ends changes, not on every recomposition.
                    FocusEdgeLambda(isFirstInRow, isLastInRow)
                }
                Box(modifier = Modifier.focusProperties(rowItemFocusProps)) {
                    // The same edge flags go to the card as well as to the surrounding box's focus
                    // rules, so both see the same position.
                    ChannelLogoCard(
                        ch = ch,
                        isFirstInRow = isFirstInRow,
                        isLastInRow = isLastInRow,
                        onClick = ChannelPlayAction(ch, onPlay, context)
                    )
                }
            }
        }
    }
}
