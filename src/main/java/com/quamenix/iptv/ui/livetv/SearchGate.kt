/*
 * Decides from one key event's type and key alone, keeping no state between events.
 */
package com.quamenix.iptv.ui.livetv

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * D-pad gate of the search box: a Down press sends focus to [requester]; the release of
 * Center/Enter leaves focus where it is, in the field. Both are consumed; every other key passes on.
 */
internal fun handleDpadWithSearchGate(event: KeyEvent, requester: FocusRequester): Boolean {
    // Only the press of Down counts. Its release, and the press of Center or Enter, return false
    // and pass on.
    val down = event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown
    val select = event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)
    if (down) requester.requestFocus()
    // Returning true keeps the event from reaching later handlers, such as the text field acting
    // on Enter.
    return down || select
}
