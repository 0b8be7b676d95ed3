/*
 * Records a Stalker failure message for display, clears the loading flag and shows a long toast.
 */
package com.quamenix.iptv

import android.widget.Toast

private suspend fun PlayerActivity.playStalkerStreamError(e: Exception) {
                playbackErrorMessage = "Stalker Error: ${e.message}"
                isLoadingStream = false
                Toast.makeText(this, "Failed to load Stalker stream", Toast.LENGTH_LONG).show()
}
