/*
 * Holds the app's screen-level UI state as Compose State and drives it from a content repository
 * and a session manager. On creation it picks the start screen from the stored session and starts
 * an update check in viewModelScope. Navigating to the live TV, movies or series screen starts a
 * fresh load of that screen's list, and each load sets its own loading and error flags around the
 * repository call. Back press from those three screens returns to the dashboard, and logout resets
 * the name, screen and update info once the repository logout returns.
 */
package com.quamenix.iptv.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quamenix.iptv.data.Channel
import com.quamenix.iptv.data.Screen
import com.quamenix.iptv.data.Series
import com.quamenix.iptv.data.SessionManager
import com.quamenix.iptv.data.UpdateInfo
import com.quamenix.iptv.data.repository.ContentRepository
import com.quamenix.iptv.update.UpdateRepository
import com.quamenix.iptv.util.buildSeriesList
import kotlinx.coroutines.launch

class MainViewModel(
    private val repository: ContentRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    private val _currentScreen = mutableStateOf<Screen>(Screen.Login) // default login
    val currentScreen: State<Screen> = _currentScreen

    private val _userName = mutableStateOf("Guest User")
    val userName: State<String> = _userName

    // ── Update check ──────────────────────────────────────────────────────────
    private val _updateInfo = mutableStateOf<UpdateInfo?>(null)
    val updateInfo: State<UpdateInfo?> = _updateInfo

    // ── Media data ─────────────────────────────────────────────────────────────
    private val _channels = mutableStateOf<List<Channel>>(emptyList())
    val channels: State<List<Channel>> = _channels
    val liveTvLoading = mutableStateOf(true)
    val liveTvError   = mutableStateOf<String?>(null)

    private val _movies = mutableStateOf<List<Channel>>(emptyList())
    val movies: State<List<Channel>> = _movies
    val moviesLoading = mutableStateOf(true)
    val moviesError   = mutableStateOf<String?>(null)

    private val _seriesList = mutableStateOf<List<Series>>(emptyList())
    val seriesList: State<List<Series>> = _seriesList
    /**
     * A plain var rather than Compose state, so assigning it does not trigger recomposition; it
     * keeps the ungrouped episodes that seriesList was built from.
     */
    var seriesEpisodesFlat: List<Channel> = emptyList()
    val seriesLoading = mutableStateOf(true)
    val seriesError   = mutableStateOf<String?>(null)

    init {
        checkInitialSession()
        // Check for updates in background — never blocks the UI
        checkForUpdates()
    }

    private fun checkForUpdates() {
        viewModelScope.launch {
            val info = UpdateRepository.fetch()
            // A versionCode of zero or below is handled the same as a failed fetch.
            if (info != null && info.versionCode > 0) {
                _updateInfo.value = info
            } else {
                // No usable update info — no banner shows.
                _updateInfo.value = null
            }
        }
    }

    private fun checkInitialSession() {
        if (sessionManager.isLoggedIn()) {
            _userName.value = sessionManager.getUsername() ?: "Guest User"
            _currentScreen.value = Screen.Dashboard
        } else {
            _currentScreen.value = Screen.Login
        }
    }

    fun navigateTo(screen: Screen) {
        _currentScreen.value = screen
        // There is no cache check, so every visit to one of these screens refetches its list from
        // the repository.
        when (screen) {
            Screen.LiveTv -> loadLiveTv()
            Screen.Movies -> loadMovies()
            Screen.Series -> loadSeries()
            else -> {}
        }
    }

    fun handleBackPress(onExit: () -> Unit) {
        // Any screen other than the three content screens, including Dashboard and Login, calls
        // onExit.
        when (_currentScreen.value) {
            is Screen.LiveTv, is Screen.Movies, is Screen.Series -> navigateTo(Screen.Dashboard)
            else -> onExit()
        }
    }

    fun updateUserName(name: String) { _userName.value = name }

    fun loadLiveTv() {
        // The error is cleared first so an earlier failure's message does not show during the new
        // load. Both branches clear the loading flag. A failure whose message is null leaves
        // liveTvError null.
        liveTvLoading.value = true; liveTvError.value = null
        viewModelScope.launch {
            try { _channels.value = repository.fetchLiveChannels(); liveTvLoading.value = false }
            catch (e: Exception) { liveTvError.value = e.message; liveTvLoading.value = false }
        }
    }

    fun loadMovies() {
        moviesLoading.value = true; moviesError.value = null
        viewModelScope.launch {
            try { _movies.value = repository.fetchMovies(); moviesLoading.value = false }
            catch (e: Exception) { moviesError.value = e.message; moviesLoading.value = false }
        }
    }

    fun loadSeries() {
        seriesLoading.value = true; seriesError.value = null
        viewModelScope.launch {
            try {
                val episodes = repository.fetchSeriesEpisodes()
                // This is set before grouping, so if buildSeriesList throws, the flat list is new
                // while seriesList keeps its previous value.
                seriesEpisodesFlat = episodes
                _seriesList.value = buildSeriesList(episodes)
                seriesLoading.value = false
            } catch (e: Exception) { seriesError.value = e.message; seriesLoading.value = false }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // The state below is reset only after this call returns; if it throws, the coroutine
            // ends and the current screen stays.
            repository.logout()
            _userName.value = "Guest User"
            _currentScreen.value = Screen.Login
            _updateInfo.value = null   // clear banner on logout
        }
    }
}
