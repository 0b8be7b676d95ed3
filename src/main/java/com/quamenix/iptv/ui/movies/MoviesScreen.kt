/*
 * Shows a remote-friendly movie browser in Jetpack Compose, in which each Channel is sorted into
 * one fixed category by its group text. MoviesScreen shows only a spinner while loading and a
 * retry prompt on error; otherwise it filters movies by the search text and renders a LazyColumn
 * with a label and a row for each non-empty category in a fixed order. The selected-category state
 * is shared by the chip row, the list and a scroll effect. The list's scroll position both hides
 * the search and chip bar and can reset the category to "All". D-pad Down from the search area
 * moves focus to the "All" chip.
 */
package com.quamenix.iptv.ui.movies

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quamenix.iptv.data.Channel

// Maps a channel's group (quotes and whitespace stripped, case-insensitive) to a known category, or "Other".
fun movieCategoryOf(channel: Channel): String {
    // Quotes are removed only when the same mark is on both ends, so "  \"Hindi\" " becomes Hindi,
    // while a lone leading quote stays and leads to "Other".
    val normalized = channel.group.trim().removeSurrounding("\"").removeSurrounding("'").trim()
    // The match is whole-string and case-insensitive, so "bangla dubbed" returns "Bangla Dubbed"
    // and never the shorter "Bangla".
    for (category in listOf("Latest Movies", "Bangla", "Hindi", "Kolkata", "Bangla Dubbed", "South Indian Dubbed", "English", "Tamil", "Telugu", "Malayalam")) {
        if (normalized.equals(category, ignoreCase = true)) {
            return category
        }
    }
    // Any group that equals none of the names, including an empty one, ends up here.
    return "Other"
}

/**
 * Takes already-loaded movies plus loading and error flags from the caller, and reports user
 * actions only through onReload, onPlay and onBack.
 */
@Composable
fun MoviesScreen(
    movies: List<Channel>,
    loading: Boolean,
    error: String?,
    onReload: () -> Unit,
    onPlay: (url: String, name: String) -> Unit,
    onBack: () -> Unit
) {
    // The search text is saveable, so it survives recreation of the screen as well as the loading
    // and error branches below.
    var query by rememberSaveable(init = MoviesScreenQueryInitializer)
    // The state object is kept alongside its delegate so that the chip row can be handed the same
    // state the list and scroll effect read and write.
    val selectedCategoryState = rememberSaveable(init = MoviesScreenSelectedCategoryInitializer)
    var selectedCategory by selectedCategoryState
    val allCategoryFocusRequester = remember { FocusRequester() }
    val searchFocusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Built from all movies, not the searched ones, so the chips stay fixed while typing. For
    // groups "hindi", "'Tamil'" and "Docs" the result is [Hindi, Tamil, Other].
    val displayOrder = remember(movies) {
        val order = listOf("Latest Movies", "Bangla", "Hindi", "Kolkata", "Bangla Dubbed", "South Indian Dubbed", "English", "Tamil", "Telugu", "Malayalam", "Other")
        val present = movies.map { movieCategoryOf(it) }.toSet()
        order.filter { it in present }
    }

    val categories = remember(displayOrder) { listOf("All") + displayOrder }
    // The same gradient backs the loading, error and normal layouts.
    val bgBrush = Brush.linearGradient(listOf(Color(0xFF090A12), Color(0xFF101626), Color(0xFF1C0F12)))

    // Returning here means the list state and scroll tracking below are composed only after
    // loading ends, so they start fresh at the top each time.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize().background(bgBrush), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }
    // The error text only selects this branch; its contents are not displayed.
    if (error != null) {
        Box(modifier = Modifier.fillMaxSize().background(bgBrush), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Failed to load movies", color = Color.White)
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = onReload) {
                    Text("Retry")
                }
            }
        }
        return
    }

    // A query of " Hin " becomes "hin" and matches a name containing it or the group "Hindi"; a
    // blank query keeps every movie.
    val trimmedQuery = query.trim().lowercase()
    val filteredMovies = movies.filter { ch ->
        trimmedQuery.isBlank() || ch.name.lowercase().contains(trimmedQuery) || ch.group.lowercase().contains(trimmedQuery)
    }

    // Each section adds two items, a label and a row, so any index above 0 means the first label
    // has scrolled out.
    val listState = rememberLazyListState()

    // The category in force when the list last scrolled past the filter bar; null until then,
    // and again once the list is back at the top.
    var categoryScrolledAway by remember { mutableStateOf<String?>(null) }

    // The keys are the scroll position, so this runs only when the list moves. Once the list has
    // scrolled past the 80 px used for the filter bar and is back within 40 px of its first item,
    // the category chosen before is dropped and every section shows again. A chip picked since
    // then keeps its category, and so does that chip's own jump to the top.
    LaunchedEffect(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset) {
        if (listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset < 40) {
            if (selectedCategory != "All" && selectedCategory == categoryScrolledAway) selectedCategory = "All"
            categoryScrolledAway = null
        } else if (listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset >= 80) {
            // Between 40 and 80 px at index 0 neither branch runs, which keeps the remembered
            // category steady near the threshold.
            categoryScrolledAway = selectedCategory
        }
    }

    // derivedStateOf makes this recompose only when the boolean flips, not on every scrolled
    // pixel, and its 80 px limit matches the effect above.
    val filterBarVisible by remember {
        derivedStateOf {
            listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset < 80
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(bgBrush), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
            Surface(modifier = Modifier.fillMaxWidth().statusBarsPadding(), color = Color.Transparent) {
                Column(modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 4.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(text = "ANANDA IPTV", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.weight(1f))
                        TextButton(onClick = onReload) {
                            Text("Reload")
                        }
                    }
                }
            }

            // The bar slides up by its own full height as it leaves, and back down from there.
            AnimatedVisibility(
                visible = filterBarVisible,
                enter = fadeIn() + slideInVertically(initialOffsetY = { -it }),
                exit = fadeOut() + slideOutVertically(targetOffsetY = { -it })
            ) {
                // This lives inside the animated content, so the focus highlight is remembered
                // only while the bar is composed.
                var searchFocused by remember { mutableStateOf(false) }
                val searchScale by animateFloatAsState(if (searchFocused) 1.01f else 1.0f)
                val searchBorder = if (searchFocused) Color.Red else Color.Transparent

                Column(modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, bottom = 4.dp)) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .scale(searchScale)
                            .onFocusChanged { searchFocused = it.isFocused }
                            .onPreviewKeyEvent { ev ->
                                // D-pad down from the search box moves focus to the "All" chip
                                if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                                    // Preview key events reach ancestors before the focused node,
                                    // so this also fires when focus is in the inner text field.
                                    allCategoryFocusRequester.requestFocus()
                                    true
                                } else {
                                    false
                                }
                            }
                            .focusable()
                            .border(2.dp, searchBorder, RoundedCornerShape(10.dp))
                            .padding(2.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Edits write straight into the saveable query, which recomposes the
                        // screen and refilters the list.
                        OutlinedTextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier.fillMaxSize().focusRequester(searchFocusRequester).onPreviewKeyEvent { ev ->
                                if (ev.type == KeyEventType.KeyUp && (ev.key == Key.DirectionCenter || ev.key == Key.Enter)) {
                                    searchFocusRequester.requestFocus()
                                    true
                                } else {
                                    false
                                }
                            },
                            placeholder = { Text("Search movies", color = Color(0xFFBFBFBF), fontSize = 14.sp) },
                            trailingIcon = {
                                if (query.isNotEmpty()) {
                                    // Clearing sets the query to empty, which makes the filter
                                    // keep every movie again.
                                    TextButton(onClick = { query = "" }) {
                                        Text("Clear")
                                    }
                                }
                            }, singleLine = true
                        )
                    }
                    // The chip row gets the focus requester that Down targets, the category state,
                    // the coroutine scope and the list state, so chips can change the category and
                    // move the list.
                    LazyRow(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), contentPadding = PaddingValues(vertical = 8.dp),
                        content = CategoryRowContent(categories, allCategoryFocusRequester, selectedCategoryState, scope, listState))
                }
            }

            Spacer(Modifier.height(6.dp))

            // The 80 dp bottom padding lets the last row scroll clear of the screen's lower edge.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp),
                state = listState, contentPadding = PaddingValues(bottom = 80.dp)
            ) {
                for (cat in displayOrder) {
                    // With a category chosen, every other section is skipped, yet the order still
                    // follows displayOrder.
                    if (selectedCategory != "All" && selectedCategory != cat) {
                        continue
                    }
                    // Sections draw from the searched list, so a category can be present in the
                    // chips yet show nothing.
                    val itemsInSection = filteredMovies.filter { movieCategoryOf(it) == cat }
                    // A section emptied by the search adds neither a label nor a row, so no empty
                    // headers appear.
                    if (itemsInSection.isEmpty()) continue
                    item { CategoryLabel(cat) }
                    // MoviesRowItem returns a function on the item scope, which is called here
                    // with this scope as its receiver.
                    item { MoviesRowItem(itemsInSection, onPlay, context)(this) }
                }
                // This trailing spacer is always added, so the list keeps one item even when
                // nothing matches.
                item { Spacer(Modifier.height(16.dp)) }
            }
        }
    }
}
