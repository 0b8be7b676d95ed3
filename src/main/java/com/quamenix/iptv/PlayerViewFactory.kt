/*
 * Creates a PlayerView showing the given player with its built-in controls off, video scaled to
 * fit on a black shutter, focus requested at creation, and the screen kept awake while the view is
 * shown.
 */
package com.quamenix.iptv

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView

internal class PlayerViewFactory(
    private val player: ExoPlayer,
) : (Context) -> PlayerView {
    override fun invoke(ctx: Context) = PlayerView(ctx).apply {
        useController = false
        this.player = this@PlayerViewFactory.player
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        setShutterBackgroundColor(android.graphics.Color.BLACK)
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        keepScreenOn = true
    }
}
