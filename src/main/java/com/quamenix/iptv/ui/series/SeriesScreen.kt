/*
 * Builds the series browsing screen: a fixed header row, a vertically scrolling list of category
 * sections, and an episode picker dialog shown above them. Each section is a horizontal row of
 * poster cards. Titles are sorted into sections by case-insensitive keyword matches on each title.
 * Those groups are computed once per series list, then narrowed by the search text on every
 * composition before drawing. Loading and error states replace the whole layout, and tapping a
 * poster stores that series in dialog state, which keeps the episode dialog open until it is
 * dismissed or closed.
 */
package com.quamenix.iptv.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quamenix.iptv.data.Series

/**
 * The list order sets the section order on screen; the first entry, "All", is the default
 * selection and is never drawn as a section of its own.
 */
private val SERIES_CATEGORIES = listOf(
    "All", "Latest Series", "Bangla Series", "English Series", "Indian Series",
    "Korean (K-Drama)", "Drama", "Thriller", "Romance", "Other"
)

/**
 * Returns the series whose titles contain the category's keywords, ignoring case, so one series
 * can land in several sections: "Love K-Drama" appears under both Korean (K-Drama) and Drama.
 * "All" and "Latest Series" both return the input list unchanged, and any category string not
 * handled here gives an empty list.
 */
fun filterSeriesByCategory(series: List<Series>, category: String): List<Series> {
    return when (category) {
        "All" -> series
        "Bangla Series" -> series.filter { it.title.contains("Bangla", ignoreCase = true) }
        "English Series" -> series.filter { it.title.contains("English Series", ignoreCase = true) }
        "Indian Series" -> series.filter { it.title.contains("Indian Series", ignoreCase = true) || it.title.contains("Hindi Series", ignoreCase = true) }
        "Korean (K-Drama)" -> series.filter { it.title.contains("Korean", ignoreCase = true) || it.title.contains("K-Drama", ignoreCase = true) }
        "Drama" -> series.filter { it.title.contains("Drama", ignoreCase = true) }
        "Thriller" -> series.filter { it.title.contains("Thriller", ignoreCase = true) }
        "Romance" -> series.filter { it.title.contains("Romance", ignoreCase = true) }
        "Latest Series" -> series
        "Other" -> series.filterNot {
            // Other keeps only titles matching none of the keywords used above, so "Love K-Drama"
            // is left out here while "Space Station" is kept.
            it.title.contains("Bangla", ignoreCase = true) ||
            it.title.contains("English Series", ignoreCase = true) ||
            it.title.contains("Indian Series", ignoreCase = true) ||
            it.title.contains("Hindi Series", ignoreCase = true) ||
            it.title.contains("Korean", ignoreCase = true) ||
            it.title.contains("K-Drama", ignoreCase = true) ||
            it.title.contains("Drama", ignoreCase = true) ||
            it.title.contains("Thriller", ignoreCase = true) ||
            it.title.contains("Romance", ignoreCase = true)
        }
        else -> emptyList()
    }
}

@Composable
fun SeriesScreen(
    series: List<Series>,
    loading: Boolean,
    error: String?,
    onReload: () -> Unit,
    onPlayEpisode: (String, String) -> Unit,
    onBack: () -> Unit
) {
    // The search text and the selected category on the next line use rememberSaveable, so they
    // survive configuration changes; the dialog selection below uses plain remember and does not.
    val query = rememberSaveable(init = QueryStateFactory)
    val selectedCategory = rememberSaveable { mutableStateOf(SERIES_CATEGORIES.first()) }
    // The list state and coroutine scope are both passed to the search header along with the
    // selected category.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val episodeDialogSeries: MutableState<Series?> = remember { mutableStateOf(null) }

    // The same gradient backs the loading, error and content layouts.
    val backgroundGradient = Brush.linearGradient(listOf(Color(0xFF050509), Color(0xFF151522), Color(0xFF230F18)))

    // Loading is checked before error, so a pending reload hides an earlier error; each of these
    // states returns early and draws nothing else.
    if (loading) {
        Box(Modifier.fillMaxSize().background(backgroundGradient), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color.Red)
        }
        return
    }
    if (error != null) {
        Box(Modifier.fillMaxSize().background(backgroundGradient), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Failed to load series", color = Color.White)
                TextButton(onClick = onReload) { Text("Retry") }
            }
        }
        return
    }

    // The query is normalised once per composition: "  Love " becomes "love", and a blank query
    // turns off filtering below.
    val currentQuery = query.value.trim().lowercase()
    // Re-key by series list to ensure reactivity if content changes
    val grouped = remember(series) { SERIES_CATEGORIES.associateWith { cat -> filterSeriesByCategory(series, cat) } }

    Box(Modifier.fillMaxSize().background(backgroundGradient), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
            // Top header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("ANANDA IPTV", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.weight(1f))
                TextButton(onClick = onReload) { Text("Reload") }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState
            ) {
                // Search header
                item { with(SeriesHeader(query, SERIES_CATEGORIES, selectedCategory, coroutineScope, listState)) { Content() } }
                // Vertical categories list
                val showSections = if (selectedCategory.value == "All")
                    // With "All" selected, every other category gets its own section; otherwise
                    // only the chosen category is shown, and this filter keeps "All" out in both
                    // cases.
                    SERIES_CATEGORIES.filter { it != "All" }
                else listOf(selectedCategory.value).filter { it != "All" }
                // Each group is narrowed by the query against the title or any episode name; for
                // "love", a series with an episode named "Lovebirds" stays even if its title lacks
                // the word.
                showSections.forEach { cat ->
                    val list = grouped[cat].orEmpty().filter { s ->
                        currentQuery.isBlank() || s.title.lowercase().contains(currentQuery) || s.episodes.any { ep -> ep.name.lowercase().contains(currentQuery) }
                    }
                    // Sections left empty after filtering emit neither a heading nor a row.
                    if (list.isNotEmpty()) {
                        item {
                            Text(
                                text = cat,
                                color = Color(0xFFE5ECF4),
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp,
                                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)
                            )
                        }
                        // Horizontal row items
                        item {
                            LazyRow(
                                contentPadding = PaddingValues(horizontal = 24.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // The leading 4 dp spacer also receives the 12 dp item spacing, so
                                // the first card starts 24 + 4 + 12 = 40 dp from the row's edge.
                                item { Spacer(Modifier.width(4.dp)) }
                                // Index-based items let each card be told whether it is first or
                                // last in its row; tapping a card opens the episode dialog for
                                // that series.
                                items(list.size) { i ->
                                    SeriesPosterCard(list[i], i == 0, i == list.lastIndex) { episodeDialogSeries.value = list[i] }
                                }
                            }
                        }
                    }
                }
                // The trailing spacer adds 48 dp below the last section.
                item { Spacer(Modifier.height(48.dp)) }
            }
        }

        // The state is read into a local so the smart cast to non-null holds inside the dialog's
        // lambdas; dismissing or pressing Close sets the state back to null, which removes the
        // dialog.
        val dialogSeries = episodeDialogSeries.value
        if (dialogSeries != null) {
            AlertDialog(
                onDismissRequest = { episodeDialogSeries.value = null },
                confirmButton = { TextButton(onClick = { episodeDialogSeries.value = null }) { Text("Close") } },
                title = { Text(dialogSeries.title, fontWeight = FontWeight.SemiBold, fontSize = 20.sp) },
                text = {
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp), horizontalAlignment = Alignment.Start) {
                        Text("Select an episode", color = Color(0xFFCCCCCC), fontSize = 13.sp)
                        Spacer(Modifier.height(8.dp))

                        // Each row plays its episode's own URL, then clears the dialog.
                        LazyColumn(content = SeriesEpisodesLambda(dialogSeries, onPlayEpisode, episodeDialogSeries))
                    }
                }
            )
        }
    }
}
