/*
 * Builds the channel browsing screen in three states: a spinner while loading, a failure panel
 * with a reload button when an error is present, and otherwise a searchable, category-grouped
 * list. Loading is checked before the error, so the spinner wins if both are set. In the list
 * state, the trimmed query filters channels by name or group. The selected category limits which
 * sections the vertical list renders, and each section is a label plus a horizontal row of channel
 * cards. One LazyListState drives three things: whether the filter bar is visible, the effect that
 * resets the category to "All", and the chip row, which receives the state so it can scroll the
 * list.
 */
package com.quamenix.iptv.ui.livetv

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.lazy.items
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quamenix.iptv.R
import com.quamenix.iptv.data.Channel
import com.quamenix.iptv.util.categoryOf
import kotlinx.coroutines.launch

/**
 * onReload is wired to two buttons, the one in the error panel and the one in the list header.
 * onPlay is only passed through to the channel rows.
 */
@Composable
fun IPTVHome(
    channels: List<Channel>,
    loading: Boolean,
    error: String?,
    onReload: () -> Unit,
    onPlay: (String, String) -> Unit,
    onBack: () -> Unit
) {
    // Survive rotation
    var query by rememberSaveable(init = QueryState)
    // The category is kept as a state object as well as the delegated var below, so the chip row
    // can read and write the same saved value that this function uses to filter sections.
    val selectedCategoryState = rememberSaveable(init = SelectedCategoryState)
    var selectedCategory by selectedCategoryState

    // Both requesters are remembered so their identity stays stable across recompositions. The
    // search key handlers receive one of these two requesters, depending on whether the outer box
    // or the field sees the event; topRequester is also shared with the chip row.
    val searchRequester = remember { FocusRequester() }
    val topRequester = remember { FocusRequester() }

    // Categories present in the channel list, in fixed order
    val categories = remember(channels) {
        // Any category that categoryOf returns but the fixed list below does not name gets no
        // section. For example, channels whose categories are News and Sports give ["Sports",
        // "News"], whatever order the channels arrive in.
        val present = channels.map { categoryOf(it) }.toSet()
        listOf("Bangla","Indian Bangla","Hindi","Sports","English","US Local","News","Islamic","Pakistani","Kids","Movies","Music","Nepal","Other")
            .filter { it in present }
    }
    // The section loop also visits "All"; that entry only yields a section if categoryOf returns
    // "All" for some channel.
    val displayOrder = remember(categories) { listOf("All") + categories }

    val ctx = LocalContext.current
    // The chip row gets a coroutine scope tied to this composition, so work it launches is
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    val gradient = Brush.linearGradient(
        listOf(Color(0xFF3B214B), Color(0xFF1B2840), Color(0xFF6A3A22))
    )
    // The same alpha dims every background image over the shared gradient.
    val bgAlpha = 0.34f

    when {
        loading -> {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(brush = gradient)

            ) {
                // Only the loading state uses this drawable; the error and list states use
                // ip_tv_bg2.
                Image(
                    painter = painterResource(R.drawable.ip_tv_bg),
                    contentDescription = "background",
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(bgAlpha),
                    contentScale = ContentScale.Crop
                )
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator() }
            }
        }


        error != null -> {
            // background wrapper for error state
            Box(
                Modifier
                    .fillMaxSize()
                    .background(brush = gradient)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ip_tv_bg2),
                    contentDescription = "background",
                    modifier = Modifier.fillMaxSize().alpha(bgAlpha),
                    contentScale = ContentScale.Crop
                )
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The error string only selects this branch; its text is never displayed.
                        Text("Failed to load playlist", color = Color.White)
                        Spacer(Modifier.height(8.dp))
                        // This button calls onReload and nothing else here, so the panel stays
                        // until the caller clears error.
                        TextButton(
                            onClick = onReload,
                        ) { Text("Reload") }
                    }

                }
            }

        }


        else -> {
            // For example, "  Sports " becomes "sports", which matches a name such as "Star Sports
            // 1" or a group "SPORTS". Kotlin's lowercase() is locale-invariant.
            val q = query.trim().lowercase()
            // A blank query keeps every channel. The filter reruns on each recomposition, so each
            // keystroke refilters.
            val filtered = channels.filter {
                if (q.isBlank()) true
                else it.name.lowercase().contains(q) ||
                        it.group.lowercase().contains(q)
            }

            // The list state is remembered inside this branch, so after a switch to loading or
            // error the list returns at the top.
            val listState = rememberLazyListState()



            // The category in force when the list last scrolled past the filter bar; null until
            // then, and again once the list is back at the top.
            var categoryScrolledAway by remember { mutableStateOf<String?>(null) }

            // Runs again whenever the first visible index or its pixel offset changes. Once the
            // list has scrolled past the 80 px at which the filter bar hides and is back within
            // 40 px of the top, the category filter drops back to "All". A chip picked since then
            // keeps its category, and so does that chip's own jump to the top.
            LaunchedEffect(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset) {
                // Worked trace: the user picks "Sports" and scrolls to index 2, so
                // categoryScrolledAway becomes "Sports". Scrolling back to index 0 at offset 10
                // resets the filter to "All". Between 40 and 80 px at index 0, neither branch
                // runs, so a small jiggle near the top changes nothing.
                if (listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset < 40) {
                    if (selectedCategory != "All" && selectedCategory == categoryScrolledAway) selectedCategory = "All"
                    categoryScrolledAway = null
                } else if (listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset >= 80) {
                    categoryScrolledAway = selectedCategory
                }
            }

            // derivedStateOf recomposes readers only when the boolean flips, not on every scrolled
            // pixel. The 80 px limit matches the threshold in the effect above.
            val filterBarVisible by remember {
                derivedStateOf {
                    listState.firstVisibleItemIndex == 0 &&
                            listState.firstVisibleItemScrollOffset < 80
                }
            }
            Box(
                Modifier
                    .fillMaxSize()
                    .background(brush = gradient)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ip_tv_bg2),
                    contentDescription = "background",
                    modifier = Modifier.fillMaxSize().alpha(bgAlpha),
                    contentScale = ContentScale.Crop
                )
                Column(
                    Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                )
                {

                    // --- Top header ---
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .statusBarsPadding(),
                        color = Color.Transparent
                    ) {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(start=12.dp, top = 10.dp, end = 12.dp, bottom = 4.dp)
                        ) {
                            Row(
                                Modifier
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                Text(
                                    "ANANDA IPTV",
                                    color = Color.White,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // The weighted spacer takes all the leftover width, pushing Reload
                                // to the row's end.
                                Spacer(Modifier.weight(1f))
                                TextButton(
                                    onClick = onReload,
                                ) { Text("Reload") }
                            }
                        }
                    }

                    // The slide offsets equal the bar's own height, so it enters from and leaves
                    // toward one full height below itself. Once hidden, its content leaves
                    // composition and the list moves up. The query survives because it is held
                    // outside this block.
                    AnimatedVisibility(
                        visible = filterBarVisible,
                        enter   = fadeIn() + slideInVertically(initialOffsetY = { it }),
                        exit    = fadeOut() + slideOutVertically(targetOffsetY = { it })
                    ) {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .padding(start=12.dp, end = 12.dp, bottom = 4.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Search
                            var isSearchFocused by remember { mutableStateOf(false) }
                            // While focused, the search box scales to 1.01 and gets a red border;
                            // otherwise it shows a transparent border at normal scale.
                            val scale by animateFloatAsState(if (isSearchFocused) 1.01f else 1f)
                            val glow = if (isSearchFocused) Color.Red else Color.Transparent

                            // hasFocus is true when any child has focus, so the glow follows the
                            // inner text field. Preview key events travel from parent to child, so
                            // the outer handler sees each D-pad event first and can consume it
                            // before the field's handler runs.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(56.dp)
                                    .scale(scale)
                                    .onFocusChanged { isSearchFocused = it.hasFocus }
                                    .focusProperties { canFocus = false }                    // outer can't take focus
                                    .onPreviewKeyEvent { handleDpadWithSearchGate(it, topRequester) }
                                    .focusable()                                             // just a parent for focus chain
                                    .border(2.dp, glow, RoundedCornerShape(10.dp))
                                    .padding(2.dp)
                            ) {
                                // Each edit writes query, which triggers the refilter above.
                                OutlinedTextField(
                                    value = query,
                                    onValueChange = { query = it },
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .focusRequester(searchRequester)
                                        .onPreviewKeyEvent { handleDpadWithSearchGate(it, searchRequester) },
                                    placeholder = { Text("Search channels") },
                                    trailingIcon = {
                                        if (query.isNotEmpty()) {
                                            // The Clear button appears only when the query is
                                            // non-empty. Clearing it restores the unfiltered list.
                                            TextButton(onClick = { query = "" }) { Text("Clear") }
                                        }
                                    },
                                    singleLine = true
                                )
                            }

                            // Category chips (All + present categories)
                            LazyRow(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 10.dp),
                                contentPadding = PaddingValues(vertical = 8.dp)
                            ) {
                                // CategoryItems returns a block that is applied to this LazyRow's
                                // scope, so the chips become this row's items. It shares the saved
                                // category state and the list state with the section list.
                                CategoryItems(displayOrder, topRequester, selectedCategoryState, scope, listState)(this)
                            }
                        }
                    }
                    Spacer(Modifier.height(6.dp))

                    // --- Category rows (grouped and filtered by selectedCategory) ---
                    LazyColumn(
                        Modifier
                            .fillMaxSize()
                            .padding(horizontal = 8.dp),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 80.dp)
                    ) {
                        // Sections follow displayOrder, so their order is fixed regardless of the
                        // channel order.
                        for (cat in displayOrder) {
                            // When a specific category is selected, every other category is
                            // skipped, leaving at most that one section.
                            if (selectedCategory != "All" && selectedCategory != cat) continue
                            val list = filtered.filter { categoryOf(it) == cat }
                            // A category whose channels all fail the search gets no label. For
                            // example, "Sports" selected with a query that matches no sports
                            // channel leaves only the footer.
                            if (list.isEmpty()) continue

                            // Each section adds two lazy items, the label and then the card row.
                            item { CategoryLabel(cat) }

                            item {
                                // Horizontal row of channel cards for this category
                                CategoryRowItem(list, onPlay, ctx)(this)
                            }
                        }

                        // The footer is always added, so the list is never empty. Its spacers add
                        // at least 384 dp after the sections, so even a short list can scroll past
                        // the 80 px threshold.
                        item {
                            Spacer(Modifier.height(320.dp))
                            Text(
                                "Discover Amazing Streaming",
                                modifier = Modifier.fillMaxWidth(),
                                color = Color.White,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                            Spacer(Modifier.height(64.dp))
                        }
                    }
                }
            }
        }
    }
}
