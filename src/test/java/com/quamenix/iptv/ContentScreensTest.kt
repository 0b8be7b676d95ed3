/*
 * Robolectric tests of the Live TV, Movies and Series screens, each opened from the dashboard with
 * a saved session against the stubs. Helpers open a screen, check that headings and cards lie in
 * order by the top edges of their nodes, and read the Intent the activity started to check what
 * would be played. Some tests send D-pad and Tab key events to check the search gate and the focus
 * order of chips and cards. The class qualifiers give a tall window, and one test overrides them
 * with a short one.
 */
package com.quamenix.iptv

import android.content.Intent
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.quamenix.iptv.data.Channel
import com.quamenix.iptv.ui.livetv.ChannelPlayAction
import com.quamenix.iptv.ui.movies.MoviesScreen
import com.quamenix.iptv.ui.movies.PlayStreamAction
import com.quamenix.iptv.ui.series.SeriesScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Jobs 7, 8 and 9: Live TV, Movies and Series, opened from the dashboard against the stubs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2400dp")
class ContentScreensTest : AppTest() {
    /**
     * Password and token come from the user, so alice gives alice123 and tok-alice. firstItem is
     * whatever text the opened screen must show, which in the error tests is the error message.
     */
    private fun open(card: String, firstItem: String, user: String = "alice", playlistUrl: String? = null): MainActivity {
        saveSession(user, "${user}123", "tok-$user", playlistUrl)
        return launchMain().also {
            Ui.click(card)
            Ui.awaitText(firstItem)
        }
    }

    /** Section headings (not clickable) in this order, each item shown between its heading and the next. */
    private fun assertSections(sections: Map<String, List<String>>) {
        // Top edges of the nodes whose texts contain text, split by clickability. Headings are the
        // non-clickable nodes and items the clickable ones, so a name used for both is told apart.
        fun tops(text: String, clickable: Boolean) = Ui.nodes()
            .filter { text in Ui.texts(it) && it.config.contains(SemanticsActions.OnClick) == clickable }
            .map { it.boundsInWindow.top }
        // single() fails the test if a heading is missing or appears twice.
        val headings = sections.keys.map { tops(it, false).single() }
        // Sorted equals given only when headings run top to bottom in the map's order, which is
        // why callers pass a linkedMapOf.
        assertEquals("section order", headings.sorted(), headings)
        sections.values.forEachIndexed { i, items ->
            val end = headings.getOrElse(i + 1) { Float.MAX_VALUE }
            // The last section runs to Float.MAX_VALUE. An item passes if any of its cards lies
            // strictly between its heading and the next, so one title may sit in several sections,
            // as Bangla Drama Nights does in the series test.
            for (item in items) assertTrue("$item under ${sections.keys.elementAt(i)}", tops(item, true).any { it > headings[i] && it < end })
        }
    }

    private fun assertPlayerStarted(activity: MainActivity, url: String, title: String, playlistUrl: String, index: Int) {
        // Takes the next started Intent from Robolectric's queue and fails when no activity was
        // started.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(url, intent.getStringExtra("url"))
        assertEquals(title, intent.getStringExtra("title"))
        assertEquals(playlistUrl, intent.getStringExtra("playlist_url"))
        // The default -1 makes the check fail when start_index is missing.
        assertEquals(index, intent.getIntExtra("start_index", -1))
    }

    @Test
    fun liveTvGroupsChannelsFiltersAndPlaysTheClickedOne() {
        val activity = open("Live TV", "Bangla Vision")
        // Expected sections in order, each with the channels that must appear under it.
        assertSections(linkedMapOf(
            "Bangla" to listOf("Bangla Vision", "Bangla Drama TV"), "Hindi" to listOf("Hindi Cinema Live"),
            "Sports" to listOf("Sports Arena 1", "Stream Sports"), "News" to listOf("World News 24", "Proxy News"),
            "Kids" to listOf("Cartoon Kids"), "Music" to listOf("Melody Music TV"), "Other" to listOf("Broken Channel", "Nature Docs")
        ))
        Ui.click("News")
        Ui.await("only the News section") { !Ui.has("Bangla Vision") }
        assertTrue(Ui.has("World News 24") && Ui.has("Proxy News"))
        Ui.click("All")
        // Melody Music TV's name lacks "hits", so it can only match through its group.
        Ui.type("Search channels", "hits")
        Ui.await("the search by group") { !Ui.has("Bangla Vision") }
        assertTrue(Ui.has("Melody Music TV"))
        // Narrowing to "arena" keeps Sports Arena 1 and must drop Stream Sports from the same
        // section.
        Ui.type("hits", "arena")
        Ui.awaitText("Sports Arena 1")
        assertFalse(Ui.has("Stream Sports"))

        resetStub()
        Ui.click("Reload")
        // Reload must fetch the playlist again with alice's token.
        Ui.await("the reload") { stubRequests().any { "/playlist.php?token=tok-alice" in it } }
        Ui.type("arena", "")
        // Index 8, although the channel is shown second, so start_index is the playlist position,
        // not the position on screen.
        Ui.click("Bangla Drama TV")
        assertPlayerStarted(activity, "https://play.streamhub.example/live/bangla2.m3u8", "Bangla Drama TV",
            "https://play.streamhub.example/playlist.php?token=tok-alice", 8)
    }

    private fun focused(text: String) = Ui.nodes().any { text in Ui.texts(it) && it.config.getOrNull(SemanticsProperties.Focused) == true }

    /** A D-pad key pressed and released on the remote. */
    private fun MainActivity.press(code: Int) {
        // Both press and release are sent, because the search gate moves focus on the press of
        // Down but consumes the release of Center.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        Ui.pump(3)
    }

    @Test
    fun liveTvSearchFieldKeepsFocusOnCenterAndDownMovesToAll() {
        val activity = open("Live TV", "Bangla Vision")
        Ui.click("Search channels")
        Ui.await("the focused search field") { focused("Search channels") }
        // Center must leave focus in the field, and Down must then move it to the All chip.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue("focus stays in the field", focused("Search channels"))
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue("focus on All", focused("All"))
    }

    @Test
    @Config(qualifiers = "w1280dp-h600dp")
    fun chosenCategoryStaysWhenItsChipSendsTheListBackToTheTop() {
        // Scrolls the first node that has a vertical scroll range through its ScrollBy action.
        fun scrollListBy(px: Float) {
            Ui.nodes().first { it.config.contains(SemanticsProperties.VerticalScrollAxisRange) }.config[SemanticsActions.ScrollBy].action!!(0f, px)
            Ui.pump(3)
        }
        open("Live TV", "Bangla Vision")
        // In the short window the list is first scrolled off its top. The chosen chip's filter
        // must hold after the list goes back up.
        scrollListBy(30f)
        Ui.click("News")
        Ui.pump(10)
        assertTrue(Ui.has("World News 24") && !Ui.has("Bangla Vision"))
        Ui.closeAll()
        // The same check runs on Movies with the Hindi chip.
        open("Movies", "The Last Horizon")
        scrollListBy(30f)
        Ui.click("Hindi")
        Ui.pump(10)
        assertTrue(Ui.has("Dil Ki Baat") && !Ui.has("Ocean Road"))
    }

    /** Tab walks the focus order a stop at a time: each chip and each card is one stop, and Center picks it. */
    @Test
    fun eachChipAndCardIsOneFocusStop() {
        val movies = open("Movies", "The Last Horizon")
        Ui.click("Search movies")
        Ui.await("the focused search field") { focused("Search movies") }
        // Down from the search field lands on All, so one Tab must reach the next chip.
        movies.press(KeyEvent.KEYCODE_DPAD_DOWN)
        movies.press(KeyEvent.KEYCODE_TAB)
        assertTrue("one stop from All to the next chip", focused("Latest Movies"))
        movies.press(KeyEvent.KEYCODE_DPAD_CENTER)
        Ui.await("only the Latest Movies section") { !Ui.has("Ocean Road") }
        Ui.closeAll()
        val series = open("Series", "Midnight Thriller")
        // Focus is requested on the clickable card, not on the heading of the same name, so Tab
        // starts from a card.
        Ui.nodes().first { "Bangla Drama Nights" in Ui.texts(it) && it.config.contains(SemanticsActions.OnClick) }
            .config[SemanticsActions.RequestFocus].action!!()
        series.press(KeyEvent.KEYCODE_TAB)
        assertTrue("one stop to the next card", focused("English Series Detective Lane"))
        series.press(KeyEvent.KEYCODE_DPAD_CENTER)
        Ui.awaitText("Select an episode")
    }

    @Test
    fun liveTvLoadErrorShowsReload() {
        // A playlist URL that fails to load, so the error text is the screen's first item and must
        // come back after Reload.
        open("Live TV", "Failed to load playlist", user = "admin", playlistUrl = "https://play.streamhub.example:9/playlist.php")
        Ui.click("Reload")
        Ui.awaitText("Failed to load playlist")
    }

    @Test
    fun unsupportedSchemeToastsAndDoesNotPlay() {
        val activity = launchMain()
        // ftp is a scheme that neither play action accepts.
        val odd = Channel("Odd", "ftp://example/odd", "News", null)
        var played = false
        // The Live TV and Movies play actions get the same entry and a callback that records any
        // play.
        for (action in listOf(ChannelPlayAction(odd, { _, _ -> played = true }, activity), PlayStreamAction(odd, { _, _ -> played = true }, activity))) {
            // Reset before each action, so the toast read back is the one that action raised.
            ShadowToast.reset()
            action()
            assertEquals("Unsupported stream", ShadowToast.getTextOfLatestToast())
        }
        assertFalse(played)
    }

    @Test
    fun moviesGroupFilterAndPlayTheClickedOne() {
        val activity = open("Movies", "The Last Horizon")
        assertSections(linkedMapOf(
            "Latest Movies" to listOf("The Last Horizon", "City of Lights"), "Bangla" to listOf("Nodir Pare"),
            "Hindi" to listOf("Dil Ki Baat", "Mumbai Nights"), "English" to listOf("Ocean Road", "Silent Harbor"),
            "Other" to listOf("Planet Deep")
        ))
        Ui.click("Hindi")
        Ui.await("only the Hindi section") { !Ui.has("Ocean Road") }
        assertTrue(Ui.has("Dil Ki Baat"))
        Ui.click("All")
        Ui.type("Search movies", "harbor")
        Ui.await("the search by name") { !Ui.has("Ocean Road") }
        assertTrue(Ui.has("Silent Harbor"))
        Ui.type("harbor", "")
        Ui.click("Ocean Road")
        val deviceId = activity.sessionManager.getDeviceId()
        // Index 2, although Ocean Road is shown in the English section, so again the list position
        // is passed.
        assertPlayerStarted(activity, "https://play.streamhub.example/movie/oceanroad.wav", "Ocean Road",
            "https://play.streamhub.example/movies.php?token=tok-alice&device_id=$deviceId", 2)
    }

    @Test
    fun seriesGroupEpisodesAndTheChosenEpisodePlays() {
        val activity = open("Series", "Midnight Thriller")
        assertSections(linkedMapOf(
            "Latest Series" to listOf("Bangla Drama Nights", "Mountain Tales"), "Bangla Series" to listOf("Bangla Drama Nights"),
            "English Series" to listOf("English Series Detective Lane"), "Korean (K-Drama)" to listOf("Korean Love Story"),
            "Drama" to listOf("Bangla Drama Nights"), "Thriller" to listOf("Midnight Thriller"), "Other" to listOf("Mountain Tales")
        ))
        Ui.click("Search series...")
        Ui.type("Search series...", "snowfall")
        Ui.await("the search by episode") { !Ui.has("Midnight Thriller") }
        assertTrue(Ui.has("Mountain Tales"))
        Ui.type("snowfall", "")
        Ui.click("Thriller")
        Ui.await("only the Thriller section") { !Ui.has("Mountain Tales") }

        Ui.click("Midnight Thriller")
        Ui.awaitText("Select an episode")
        Ui.click("Midnight Thriller S01E02 Shadows")
        val deviceId = activity.sessionManager.getDeviceId()
        // The title joins series and episode names with " - ", and the index is the episode's
        // place in the list.
        assertPlayerStarted(activity, "https://play.streamhub.example/series/mt-s01e02.wav",
            "Midnight Thriller - Midnight Thriller S01E02 Shadows",
            "https://play.streamhub.example/series.php?token=tok-alice&device_id=$deviceId", 9)
        assertFalse(Ui.has("Select an episode"))
    }

    @Test
    fun refusedListShowsTheLoadError() {
        // A revoked token makes the list load fail, and the error screen must offer Retry.
        open("Movies", "Failed to load movies", playlistUrl = "https://play.streamhub.example/playlist.php?token=tok-revoked")
        assertTrue(Ui.has("Retry"))
    }

    @Test
    fun moviesAndSeriesLoadErrorsOfferRetry() {
        val activity = launchMain()
        var reloads = 0
        // Screens are set directly with an error string and no session. Each Retry must call its
        // reload lambda once, so two taps give 2.
        activity.setContent { MoviesScreen(emptyList(), false, "boom", { reloads++ }, { _, _ -> }, {}) }
        Ui.awaitText("Failed to load movies")
        Ui.click("Retry")
        activity.setContent { SeriesScreen(emptyList(), false, "boom", { reloads++ }, { _, _ -> }, {}) }
        Ui.awaitText("Failed to load series")
        Ui.click("Retry")
        assertEquals(2, reloads)
    }
}
