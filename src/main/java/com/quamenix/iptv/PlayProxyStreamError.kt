package com.quamenix.iptv

import android.widget.Toast

/**
 * Loading flag is cleared on failure too, so the UI never stays in a loading state.
 */
private suspend fun PlayerActivity.playProxyStreamError(e: Exception) {
                setPlaybackErrorMessage("Proxy Error: ${e.message}")
                setLoadingStream(false)
                Toast.makeText(this, "Failed to load stream", Toast.LENGTH_LONG).show()
}
