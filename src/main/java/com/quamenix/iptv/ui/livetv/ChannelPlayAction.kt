/*
 * Checks a channel's URL scheme before passing its URL and name to onPlay. Schemes other than
 * http, https, udp or rtmp get a short "Unsupported stream" Toast instead.
 */
package com.quamenix.iptv.ui.livetv

import android.content.Context
import android.widget.Toast
import com.quamenix.iptv.data.Channel

internal class ChannelPlayAction(
    private val ch: Channel,
    private val onPlay: (String, String) -> Unit,
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        val url = ch.url.lowercase()
        if (!url.startsWith("http://") && !url.startsWith("https://") &&
            !url.startsWith("udp://") && !url.startsWith("rtmp://")) {
            Toast.makeText(context, "Unsupported stream", Toast.LENGTH_SHORT).show()
            return
        }
        onPlay(ch.url, ch.name)
    }
}
