/*
 * Records a proxy failure message for display, clears the loading flag and shows a long toast.
 */
package com.quamenix.iptv

import android.widget.Toast

internal suspend fun PlayerActivity.playProxyStreamError(e: Exception) {
                playbackErrorMessage = "Proxy Error: ${e.message}"
                isLoadingStream = false
                Toast.makeText(this, "Failed to load stream", Toast.LENGTH_LONG).show()
}
