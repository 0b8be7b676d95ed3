/*
 * Drives the logged-in main activity under Robolectric through its dashboard. Each content card
 * opens its screen, and back returns to the dashboard. Back on the dashboard finishes the
 * activity. The profile dialog shows its stored data, and the support details can be refreshed.
 * The update offer either opens the install-permission settings or queues a download. Every test
 * but the last starts from dashboard(), which saves a session before launching so the app opens on
 * the dashboard. The last test only checks the window's inset requests.
 */
package com.quamenix.iptv

import android.app.DownloadManager
import android.content.Context
import android.provider.Settings
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.test.core.app.ApplicationProvider
import com.quamenix.iptv.data.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Jobs 5, 6, 11 and 13: the dashboard, the update offer, back navigation, full screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class DashboardTest : AppTest() {
    /**
     * The session must be saved before launch because the app reads it at start. Awaiting a card's
     * text makes sure the first composition shows the dashboard before the caller clicks.
     */
    private fun dashboard(): MainActivity {
        saveSession("alice", "alice123", "tok-alice")
        return launchMain().also { Ui.awaitText("Live TV") }
    }

    @Test
    fun cardsOpenTheirScreensAndBackReturnsToDashboard() {
        val activity = dashboard()
        // Each pass ends back on the dashboard, so the next card can be clicked. Awaiting a text
        // only the opened screen shows, then one only the dashboard shows, keeps a late frame from
        // passing as a result.
        for ((card, screen) in listOf("Live TV" to Screen.LiveTv, "Movies" to Screen.Movies, "Series" to Screen.Series)) {
            Ui.click(card)
            assertEquals(screen, activity.viewModel.currentScreen.value)
            Ui.awaitText("Reload")
            activity.onBackPressedDispatcher.onBackPressed()
            Ui.awaitText("DVR")
            assertEquals(Screen.Dashboard, activity.viewModel.currentScreen.value)
        }
        // The DVR card only shows a toast and leaves the current screen unchanged.
        Ui.click("DVR")
        assertEquals("DVR clicked (coming soon)", ShadowToast.getTextOfLatestToast())
        assertEquals(Screen.Dashboard, activity.viewModel.currentScreen.value)
    }

    @Test
    fun backOnDashboardLeavesTheApp() {
        val activity = dashboard()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun profileShowsStoredFieldsAndSupportCanBeRefreshed() {
        resetStub()
        dashboard()
        Ui.awaitText("Email: help@stubdesk.example   Hotline: +1 (555) 010-2030   Website: www.stubdesk.example")
        Ui.click("Refresh")
        // Counting works only because resetStub cleared the log first: the load at start plus the
        // refresh make two requests.
        Ui.await("a second support request") { stubRequests().count { "/support-info.json" in it } == 2 }

        // Clicking the shown user name opens the profile, whose lines come from the fields
        // saveSession stored.
        Ui.click("alice")
        Ui.awaitText("Email: alice@example.com")
        for (line in listOf("Expiry date: 2027-12-31", "Status: active", "Device limit: 2", "Package: Premium")) assertTrue(line, Ui.has(line))
        Ui.click("Close")
        // Once Close removes the dialog's window, its log-out button is no longer among the texts
        // of any root.
        assertFalse(Ui.has("Log out"))
    }

    @Test
    fun newerServerVersionOffersUpdateAndItsClickDownloads() {
        val activity = dashboard()
        Ui.click("Update")
        // Without the install permission the settings page opens and nothing downloads yet.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(0, downloads.requestCount)

        // Granting the permission on the shadow package manager lets the second click go on to the
        // download.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        Ui.click("Update")
        assertEquals(1, downloads.requestCount)
        // The test doesn't know the download id, so ids 0 to 9 are tried and the first stored
        // request is taken.
        assertEquals("https://update.streamhub.example/app-release.apk", shadowOf((0L..9L).firstNotNullOf { downloads.getRequest(it) }).uri.toString())
        assertEquals("Downloading update...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun olderServerVersionOffersNoUpdate() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Setting the installed version code to 5 keeps the server's version from counting as
        // newer.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 5
        val activity = dashboard()
        // The test waits for the check's result, then pumps five more rounds, so an offer would
        // have had time to appear before its absence is asserted.
        Ui.await("the update check") { activity.viewModel.updateInfo.value != null }
        Ui.pump(5)
        assertFalse(Ui.has("Update"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun systemBarsAreHiddenImmersive() {
        val activity = launchMain()
        val insets = activity.window.insetsController!!
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.systemBarsBehavior)
        // Zero after masking means neither status bars nor navigation bars are requested visible.
        assertEquals(0, insets.requestedVisibleTypes and (WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()))
    }
}
