/*
 * Exercises the player activity the way the main activity starts it. A click on a content screen
 * produces an intent, and that intent is replayed into a new player activity. The player then
 * loads the playlist, resolves proxy addresses and plays through ExoPlayer. Tests read the
 * player's state directly (media item, index, playlist, duration, position) and press its controls
 * through the semantics tree. They tap the video first whenever the controls have hidden. Live
 * channels stop at the ends of the list, while movies move on to the next entry.
 */
package com.quamenix.iptv

import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Job 10: the player, started from the content screens the way MainActivity starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2400dp")
class PlayerTest : AppTest() {
    /**
     * Robolectric records the intent the main activity starts instead of running it. The intent is
     * taken from the shadow and launched here, so the player gets the same extras.
     */
    private fun startFrom(card: String, item: String): PlayerActivity {
        saveSession("alice", "alice123", "tok-alice")
        val main = launchMain()
        Ui.click(card)
        Ui.click(item)
        return openPlayer(shadowOf(main).nextStartedActivity)
    }

    /**
     * Launching through Ui registers the controller, so closeAll destroys the player after the
     * test.
     */
    private fun openPlayer(intent: Intent): PlayerActivity =
        Ui.launch(Robolectric.buildActivity(PlayerActivity::class.java, intent))

    /**
     * Compares the URI ExoPlayer is actually playing. For proxy entries this is the resolved
     * address, not the playlist's.
     */
    private fun PlayerActivity.awaitPlaying(url: String) =
        Ui.await("the player on $url") { player.currentMediaItem?.localConfiguration?.uri?.toString() == url }

    /** Controls and the channel name hide after a while; a tap on the video brings them back, as for a user. */
    private fun reveal(text: String) = Ui.await("\"$text\"") {
        // Each failed check taps the middle of the first node, which is the root, to toggle the
        // controls. The check repeats on the next await round, so a tap that hid them is undone by
        // a later one.
        Ui.has(text).also { shown -> if (!shown) Ui.tap(Ui.nodes().first(), 0.5f) }
    }

    private fun control(text: String) {
        reveal(text)
        Ui.click(text)
    }

    @Test
    fun playsTheClickedChannelAndStepsThroughTheList() {
        resetStub()
        val player = startFrom("Live TV", "Bangla Drama TV")
        player.awaitPlaying("https://play.streamhub.example/live/bangla2.m3u8")
        // The loaded list holds 11 entries, and none of them has an rtsp address.
        assertEquals(11, player.playlist.size)
        assertFalse(player.playlist.any { it.url.startsWith("rtsp") })
        reveal("Bangla Drama TV")
        // The stub's log proves the stream was actually fetched, not only set as the media item.
        Ui.await("the stream request") { stubRequests().any { it.startsWith("GET play.streamhub.example /live/bangla2.m3u8") } }

        control("Next")
        // stream.php answers with a playlist; its first address is played.
        player.awaitPlaying("https://play.streamhub.example/live/sports2.m3u8")
        reveal("Stream Sports")
        // Starting from the entry after the clicked channel, two steps back land on index 7, one
        // before the clicked channel.
        control("Previous")
        control("Previous")
        // play.php answers with a redirect; its Location is played.
        player.awaitPlaying("https://play.streamhub.example/live/news2.m3u8")
        assertEquals(7, player.currentIndex)

        control("Channels")
        Ui.click("World News 24")
        player.awaitPlaying("https://play.streamhub.example/live/news1.m3u8")
        assertEquals(4, player.currentIndex)
        // Picking a channel from the list also closes the list.
        assertFalse(player.showChannelList)
    }

    @Test
    fun liveStepsStopAtTheEndsOfTheList() {
        val player = startFrom("Live TV", "Sports Arena 1")
        player.awaitPlaying("https://play.streamhub.example/live/sports1.m3u8")
        // At index 0, Previous stays at 0. At index 10, the last of the 11 entries, Next stays at
        // 10.
        control("Previous")
        assertEquals(0, player.currentIndex)
        player.playChannel(10)
        control("Next")
        assertEquals(10, player.currentIndex)
    }

    @Test
    fun brokenStreamShowsItsError() {
        val player = startFrom("Live TV", "Broken Channel")
        player.awaitPlaying("https://play.streamhub.example/live/broken.m3u8")
        // The error text carries ExoPlayer's error code name.
        Ui.awaitText("Playback error: ERROR_CODE_IO_BAD_HTTP_STATUS")
    }

    @Test
    fun vodSeeksWithinItsDurationAndWrapsAround() {
        val player = startFrom("Movies", "Silent Harbor")
        player.awaitPlaying("https://play.streamhub.example/movie/silentharbor.wav")
        assertTrue(player.isVod)
        // The test file lasts 60 000 ms.
        Ui.await("the duration") { player.vodDuration == 60_000L }
        Ui.await("playback") { player.player.isPlaying }
        control("Play/Pause")
        assertFalse(player.player.playWhenReady)

        reveal("+10s")
        // The seek bar is the only node that carries progress range info.
        val bar = Ui.nodes().first { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null }
        // A tap at 0.75 of the width seeks to about 0.75 × 60 000 = 45 000 ms. One second of
        // tolerance absorbs where the tap falls.
        Ui.tap(bar, 0.75f)
        assertEquals(45_000.0, player.player.currentPosition.toDouble(), 1_000.0)
        // 45 s plus 10 s gives 55 s. The next +10 s stops at exactly the 60 s duration.
        control("+10s")
        assertEquals(55_000.0, player.player.currentPosition.toDouble(), 1_000.0)
        control("+10s")
        assertEquals(60_000.0, player.player.currentPosition.toDouble(), 1.0)
        player.seekTo(5_000)
        // 5 s minus 10 s stops at 0, not a negative position.
        control("-10s")
        assertEquals(0L, player.player.currentPosition)
        control("Play/Pause")
        assertTrue(player.player.playWhenReady)

        control("Next")
        player.awaitPlaying("https://play.streamhub.example/movie/horizon.wav")
        // Previous from the next movie returns to the same entry at index 7.
        control("Previous")
        player.awaitPlaying("https://play.streamhub.example/movie/silentharbor.wav")
        assertEquals(7, player.currentIndex)
    }

    @Test
    fun startIndexOutsideTheListStartsAtTheFirstEntry() {
        // A start index of 99 is outside the list, so the first entry plays instead of the
        // intent's url.
        val intent = Intent().putExtra("url", "https://play.streamhub.example/live/news1.m3u8")
            .putExtra("title", "World News 24")
            .putExtra("playlist_url", "https://play.streamhub.example/playlist.php?token=tok-alice")
            .putExtra("start_index", 99)
        openPlayer(intent).awaitPlaying("https://play.streamhub.example/live/sports1.m3u8")
    }

    @Test
    fun failedPlaylistFallsBackToTheStartUrl() {
        val intent = Intent().putExtra("url", "https://play.streamhub.example/live/news1.m3u8")
            .putExtra("title", "World News 24")
            .putExtra("playlist_url", "https://play.streamhub.example:9/playlist.php")
            .putExtra("start_index", 4)
        val player = openPlayer(intent)
        player.awaitPlaying("https://play.streamhub.example/live/news1.m3u8")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load playlist"))
        // The intent's title is still shown even though the playlist failed.
        reveal("World News 24")
    }

    @Test
    fun resolveProxyStreamTakesLocationThenBodyThenTheAddressItself() = runBlocking {
        // An empty intent is enough, because only resolveProxyStream is used.
        val player = openPlayer(Intent())
        assertEquals("https://play.streamhub.example/live/a.m3u8", player.resolveProxyStream("https://play.streamhub.example/play.php?id=a"))
        // When every pooled connection is idle, the redirect's response was closed and no
        // connection is held by it.
        assertEquals("the redirect's connection is released", proxyHttpClient.connectionPool.connectionCount(), proxyHttpClient.connectionPool.idleConnectionCount())
        assertEquals("https://play.streamhub.example/live/b.m3u8", player.resolveProxyStream("https://play.streamhub.example/stream.php?id=b"))
        // A media playlist is the stream itself, not its first segment.
        val media = "https://play.streamhub.example/live/c.m3u8"
        assertEquals(media, player.resolveProxyStream(media))
        // An answer that is neither a redirect nor a playlist leaves the address unchanged.
        val plain = "https://update.streamhub.example/support-info.json"
        assertEquals(plain, player.resolveProxyStream(plain))
    }
}
