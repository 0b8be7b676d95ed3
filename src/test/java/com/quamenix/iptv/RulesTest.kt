/*
 * Plain JUnit tests, with no Robolectric, for the pure functions the content screens and the
 * player use. They cover channel groups mapped to fixed categories, movie categories, series
 * filtered by title keywords, episodes grouped into series, M3U parsing and token extraction from
 * a playlist address. Each test builds Channel or Series values by hand and compares the whole
 * result. The table-driven tests pass the input as the assertion message, so a failing case names
 * itself.
 */
package com.quamenix.iptv

import com.quamenix.iptv.data.Channel
import com.quamenix.iptv.data.Series
import com.quamenix.iptv.ui.movies.movieCategoryOf
import com.quamenix.iptv.ui.series.filterSeriesByCategory
import com.quamenix.iptv.util.buildSeriesList
import com.quamenix.iptv.util.categoryOf
import com.quamenix.iptv.util.extractTokenFromUrl
import com.quamenix.iptv.util.parseM3U
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the content screens and the player rest on. */
class RulesTest {
    /**
     * The url is built from the name, so entries that must be told apart need different names.
     */
    private fun channel(group: String, name: String = "n", logo: String? = null) = Channel(name, "http://h/$name", group, logo)

    @Test
    fun categoryOfMapsGroupsToTheFixedCategories() {
        val cases = mapOf(
            "" to "Other", "  " to "Other", " BANGLA " to "Bangla", "Indian Bangla" to "Indian Bangla", "Bangla HD" to "Other",
            "Sports HD" to "Sports", "Sports Movies" to "Sports", "Kids Zone" to "Kids", "Islamic TV" to "Islamic",
            "Pakistan" to "Pakistani", "English Movies" to "Movies", "Music Hits" to "Music", "Nepali" to "Nepal",
            "US Local" to "US Local", "Documentary" to "Other"
        )
        cases.forEach { (group, category) -> assertEquals(group, category, categoryOf(channel(group))) }
    }

    @Test
    fun movieCategoryOfStripsQuotesAndIgnoresCase() {
        val cases = mapOf(
            "\"hindi\"" to "Hindi", " 'English' " to "English", "bangla dubbed" to "Bangla Dubbed",
            "LATEST MOVIES" to "Latest Movies", "Hindi Dubbed" to "Other", "" to "Other"
        )
        cases.forEach { (group, category) -> assertEquals(group, category, movieCategoryOf(channel(group))) }
    }

    @Test
    fun filterSeriesByCategoryMatchesTitleKeywords() {
        val titles = listOf("Korean Drama", "Bangla Nights", "Hindi Series Home", "Midnight Thriller", "Mountain Tales", "K-Drama Love")
        val series = titles.map { Series(it, null, emptyList()) }
        fun titlesIn(category: String) = filterSeriesByCategory(series, category).map { it.title }
        // "All" and "Latest Series" both return every title unfiltered and in input order.
        assertEquals(titles, titlesIn("All"))
        assertEquals(titles, titlesIn("Latest Series"))
        // Both keyword categories match "Korean Drama" and "K-Drama Love" and keep input order.
        assertEquals(listOf("Korean Drama", "K-Drama Love"), titlesIn("Korean (K-Drama)"))
        assertEquals(listOf("Korean Drama", "K-Drama Love"), titlesIn("Drama"))
        assertEquals(listOf("Hindi Series Home"), titlesIn("Indian Series"))
        // Other keeps only the title that no keyword category claims.
        assertEquals(listOf("Mountain Tales"), titlesIn("Other"))
        // A category with no match yields an empty list, not every title.
        assertEquals(emptyList<String>(), titlesIn("Anime"))
    }

    @Test
    fun buildSeriesListGroupsEpisodesBySeriesTitle() {
        val episodes = listOf(
            channel("zeta", "z1"), channel("Alpha", "a1"), channel("", "u1"),
            channel("Alpha", "a2", logo = "http://h/a.png"), channel("zeta", "z2", logo = " ")
        )
        val list = buildSeriesList(episodes)
        // Series come out sorted by title, and an episode with an empty group is filed under
        // "Unknown Series".
        assertEquals(listOf("Alpha", "Unknown Series", "zeta"), list.map { it.title })
        assertEquals(listOf("a1", "a2"), list[0].episodes.map { it.name })
        // The poster is the first non-null logo among the episodes. For "zeta", the blank " "
        // counts as none, so the poster stays null.
        assertEquals("http://h/a.png", list[0].poster)
        assertNull(list[2].poster)
        assertEquals(emptyList<Series>(), buildSeriesList(emptyList()))
    }

    @Test
    fun parseM3UReadsTitleGroupAndLogoOfEachEntry() {
        // Attributes are optional, and the title is everything after the first comma, even if it
        // contains more commas. A missing group becomes Other, #EXTVLCOPT and blank lines are
        // skipped, and a bare url line uses the url as its name.
        val text = """
            #EXTM3U
            #EXTINF:-1 tvg-logo="http://h/l.png" group-title="News",World, Today
            http://h/news.m3u8
            #EXTINF:-1 logo="http://h/k.png",Kids
            #EXTVLCOPT:http-user-agent=x
            http://h/kids.m3u8

            http://h/bare.ts
        """.trimIndent()
        assertEquals(
            listOf(
                Channel("World, Today", "http://h/news.m3u8", "News", "http://h/l.png"),
                Channel("Kids", "http://h/kids.m3u8", "Other", "http://h/k.png"),
                Channel("http://h/bare.ts", "http://h/bare.ts", "Other", null)
            ),
            parseM3U(text)
        )
    }

    @Test
    fun extractTokenFromUrlFindsTheTokenParameter() {
        // The parameter name is matched in any case. The value ends at the next &, and an = inside
        // the value is kept.
        assertEquals("abc", extractTokenFromUrl("https://h/playlist.php?device_id=d&TOKEN=abc"))
        assertEquals("dG9rZW4=", extractTokenFromUrl("https://h/playlist.php?token=dG9rZW4=&device_id=d"))
        assertNull(extractTokenFromUrl("https://h/playlist.php"))
        // A parameter name with no value gives null.
        assertNull(extractTokenFromUrl("https://h/playlist.php?token"))
    }
}
