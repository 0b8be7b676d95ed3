/*
 * Starts playback of a channel only when its URL uses the http, https, udp or rtmp scheme, and
 * otherwise shows a short toast.
 */
package com.quamenix.iptv.ui.movies

import android.content.Context
import android.widget.Toast
import com.quamenix.iptv.data.Channel

internal class PlayStreamAction(private val channel: Channel, private val onPlay: Function2<String, String, Unit>, private val context: Context) : Function0<Unit> {
    override fun invoke() {
      // The URL is lowercased only for the scheme check, and onPlay still receives the original
      // URL.
      val url = channel.url.lowercase()
      if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("udp://") || url.startsWith("rtmp://")) {
        onPlay(channel.url, channel.name)
      } else {
        Toast.makeText(context, "Unsupported stream", Toast.LENGTH_SHORT).show()
      }
    }
}
