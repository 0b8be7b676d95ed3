/*
 * Draws the refresh button's content from a shared loading flag, showing a spinner in place of the
 * icon while loading.
 */
package com.quamenix.iptv.ui.dashboard

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RefreshButtonContent(
    isLoading: MutableState<Boolean>
) {
    // Reading isLoading.value here makes this composable recompose whenever a loader flips the
    // flag.
    if (isLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        // Tinted to 70% alpha while idle, against the full-white spinner.
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
            tint = Color.White.copy(alpha = 0.7f)
        )
    }
}
