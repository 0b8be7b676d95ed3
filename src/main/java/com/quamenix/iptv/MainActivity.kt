/*
 * Hosts the app's whole UI in one activity. onCreate builds SessionManager, ContentRepository and
 * MainViewModel in that order, then renders whichever Screen the view model's currentScreen holds,
 * so moving between screens is just a navigateTo call. Back presses go to the view model first,
 * and the system back only runs when the view model calls the fallback it is given. Playback is
 * handed to PlayerActivity through launchPlayer, which passes the item URL, its title, a playlist
 * URL and a start index. onStart re-checks the account, and fullscreen is applied again on create,
 * on resume and when the window regains focus.
 */
package com.quamenix.iptv

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.quamenix.iptv.config.AppConfig
import com.quamenix.iptv.data.Channel
import com.quamenix.iptv.data.Screen
import com.quamenix.iptv.data.SessionManager
import com.quamenix.iptv.data.repository.ContentRepository
import com.quamenix.iptv.session.verifyAccountStillActive
import com.quamenix.iptv.ui.FullscreenUtil
import com.quamenix.iptv.ui.MainViewModel
import com.quamenix.iptv.ui.dashboard.LandingScreenAllOptions
import com.quamenix.iptv.ui.livetv.IPTVHome
import com.quamenix.iptv.ui.login.AccountIssueScreen
import com.quamenix.iptv.ui.login.LoginScreen
import com.quamenix.iptv.ui.movies.MoviesScreen
import com.quamenix.iptv.ui.series.SeriesScreen
import com.quamenix.iptv.update.ApkDownloader
import com.quamenix.iptv.util.extractTokenFromUrl
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    lateinit var sessionManager: SessionManager
    private lateinit var contentRepository: ContentRepository
    lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The construction order matters: the repository needs sessionManager, and the view model
        // needs both of them.
        sessionManager = SessionManager(this)
        contentRepository = ContentRepository(sessionManager)
        viewModel = MainViewModel(contentRepository, sessionManager)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        FullscreenUtil.apply(this)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.handleBackPress {
                    // The callback disables itself before calling the dispatcher again; otherwise
                    // onBackPressed would come straight back into this callback and never reach
                    // the system. It then stays disabled.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                val screen by viewModel.currentScreen
                val displayName by viewModel.userName
                val resolvedUpdate by viewModel.updateInfo

                when (screen) {
                    // On a successful login the session is saved first and the display name is set
                    // before the Dashboard is shown.
                    Screen.Login -> LoginScreen { user, email, expiry, status, connections, pass, playlistUrl, pkg ->
                        sessionManager.saveLoginSession(user, email, expiry, status, connections, pass, playlistUrl, pkg)
                        viewModel.updateUserName(user)
                        viewModel.navigateTo(Screen.Dashboard)
                    }

                    Screen.Dashboard -> {
                        // The installed version code is computed once for this composition. On API
                        // 28+ the long code is narrowed to Int. Any failure gives 0, so any server
                        // code above 0 then counts as newer.
                        val installedVc = remember {
                            try {
                                val pi = packageManager.getPackageInfo(packageName, 0)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode.toInt() else pi.versionCode
                            } catch (e: Exception) { 0 }
                        }
                        val serverVc = resolvedUpdate?.versionCode ?: 0
                        // The update is shown only when the server code is strictly greater. For
                        // example, installed 12 and server 13 shows it, while server 12 gives
                        // null. When there is no update info, serverVc is 0 and nothing is shown.
                        val serverUpdate = resolvedUpdate?.takeIf { serverVc > installedVc }
                        LandingScreenAllOptions(
                            updateInfo = serverUpdate,
                            onLiveTv = { viewModel.navigateTo(Screen.LiveTv) },
                            onDvr = { Toast.makeText(this@MainActivity, "DVR clicked (coming soon)", Toast.LENGTH_SHORT).show() },
                            onMovies = { viewModel.navigateTo(Screen.Movies) },
                            onSeries = { viewModel.navigateTo(Screen.Series) },
                            onUpdateClick = {
                                val info = resolvedUpdate
                                val url = info?.apkUrl ?: AppConfig.FALLBACK_APK_URL

                                if (serverVc > installedVc) {
                                    // From API 26 on, installing an APK needs this app's
                                    // unknown-sources permission. Without it, the user is sent to
                                    // that settings page and asked to tap Update again instead of
                                    // downloading.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
                                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
                                        startActivity(intent)
                                        Toast.makeText(this@MainActivity, "Allow installs and tap Update again", Toast.LENGTH_LONG).show()
                                    } else {
                                        // The URL is the server's apkUrl, or
                                        // AppConfig.FALLBACK_APK_URL when that is null.
                                        ApkDownloader.startApkDownload(this@MainActivity, url)
                                    }
                                } else {
                                    Toast.makeText(this@MainActivity, "App is up to date", Toast.LENGTH_SHORT).show()
                                }
                            },
                            onLogout = { viewModel.logout() },
                            userName = displayName
                        )
                    }

                    Screen.LiveTv -> {
                        val channels = viewModel.channels.value
                        val loading = viewModel.liveTvLoading.value
                        val error = viewModel.liveTvError.value
                        // Live TV passes the saved playlist URL unchanged, while Movies and Series
                        // build theirs from a base URL plus a token.
                        IPTVHome(channels, loading, error, { viewModel.loadLiveTv() }, { url, title -> launchPlayer(url, title, sessionManager.getPlaylistUrl(), viewModel.channels.value) }, { viewModel.navigateTo(Screen.Dashboard) })
                    }

                    Screen.Movies -> {
                        val movies = viewModel.movies.value
                        val loading = viewModel.moviesLoading.value
                        val error = viewModel.moviesError.value
                        MoviesScreen(movies, loading, error, { viewModel.loadMovies() }, { url, title -> val playlistUrl = getMediaPlaylistUrl(AppConfig.MOVIES_URL_BASE); launchPlayer(url, title, playlistUrl, viewModel.movies.value) }, { viewModel.navigateTo(Screen.Dashboard) })
                    }

                    Screen.Series -> {
                        val seriesList = viewModel.seriesList.value
                        val loading = viewModel.seriesLoading.value
                        val error = viewModel.seriesError.value
                        // The flat episode list is passed, not seriesList, so that the start index
                        // is looked up among the playable episodes.
                        SeriesScreen(seriesList, loading, error, { viewModel.loadSeries() }, { url, title -> val playlistUrl = getMediaPlaylistUrl(AppConfig.SERIES_URL_BASE); launchPlayer(url, title, playlistUrl, viewModel.seriesEpisodesFlat) }, { viewModel.navigateTo(Screen.Dashboard) })
                    }

                    is Screen.AccountIssue -> {
                        // screen is a delegated property and cannot be smart-cast, so the explicit
                        // cast is needed to read message.
                        AccountIssueScreen(
                            (screen as Screen.AccountIssue).message,
                            { viewModel.navigateTo(Screen.Login) }
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The check runs on every start, including a return from PlayerActivity. Because it is
        // tied to lifecycleScope, it is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            verifyAccountStillActive(
                context = this@MainActivity,
                navigateToAccountIssue = { viewModel.navigateTo(it) },
                updateUserName = { viewModel.updateUserName(it) }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        FullscreenUtil.apply(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus returns after things such as dialogs or system overlays, which can bring the
        // system bars back.
        if (hasFocus) FullscreenUtil.apply(this)
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    fun getMediaPlaylistUrl(baseUrl: String): String {
        // The token comes from the saved playlist URL. For example, with base ".../movies", token
        // "abc" and device id "d1", the result is ".../movies?token=abc&device_id=d1". Parameters
        // are joined with "?", so the base URL must not already carry a query.
        val token = extractTokenFromUrl(sessionManager.getPlaylistUrl())
        val deviceId = sessionManager.getDeviceId()
        // A null or empty token returns the base URL with no device id.
        return if (!token.isNullOrEmpty()) {
            "$baseUrl?token=$token&device_id=$deviceId"
        } else {
            baseUrl
        }
    }

    fun launchPlayer(url: String, title: String, playlistUrl: String, list: List<Channel>) {
        // When no entry matches, indexOfFirst returns -1, which is coerced to 0 so the player
        // starts at the first entry. With duplicate URLs, the first match is used.
        val index = list.indexOfFirst { it.url == url }.coerceAtLeast(0)
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("playlist_url", playlistUrl)
            putExtra("start_index", index)
        }
        startActivity(intent)
    }
}
