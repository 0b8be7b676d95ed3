/*
 * Drives the login screen and the start-up session handling of the main activity against the stub
 * server. A correct pair stores the session and shows the dashboard. A refused or blank login
 * keeps the login screen. Which fields get stored depends on the shape of the server's answer.
 * Tests that start from a saved session check the account check made at launch, which either keeps
 * the dashboard or moves to the Account Issue screen. Results are read from the visible semantics
 * texts, the view model's current screen and the shared preferences the session store writes.
 * Tests that inspect requests first clear the stub's log with resetStub.
 */
package com.quamenix.iptv

import com.quamenix.iptv.config.AppConfig
import com.quamenix.iptv.data.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 1, 2, 3, 4 and 12: log in, support details, restore, account check, log out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class LoginTest : AppTest() {
    @Test
    fun rightPairSavesSessionAndOpensDashboardWithName() {
        launchMain()
        Ui.login("alice", "alice123")
        Ui.awaitText("Live TV")
        assertTrue(Ui.has("alice"))
        // The stored playlist address carries the token from the server's answer, not a fixed
        // default.
        assertTrue(prefs().getBoolean("logged_in", false))
        assertEquals("https://play.streamhub.example/playlist.php?token=tok-alice", prefs().getString("playlist_url", null))
        assertEquals("2027-12-31", prefs().getString("profile_expiry_date", null))
        assertEquals(2, prefs().getInt("profile_device_limit", 0))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val activity = launchMain()
        Ui.login("alice", "nope")
        // The message shown is the one the server sent back.
        Ui.awaitText("Invalid username or password")
        assertFalse(prefs().getBoolean("logged_in", false))
        assertEquals(Screen.Login, activity.viewModel.currentScreen.value)
    }

    @Test
    fun blankFieldAsksForBothAndSendsNothing() {
        resetStub()
        launchMain()
        // A password made only of spaces is treated as blank.
        Ui.login("alice", "   ")
        Ui.awaitText("Please enter username and password")
        // Ten rounds give any request time to reach the stub's log before the test asserts that
        // there is none.
        Ui.pump(10)
        assertTrue(stubRequests().none { "login_api.php" in it })
    }

    @Test
    fun adminAnswerKeepsOnlyNameAndEmail() {
        launchMain()
        Ui.login("admin", "admin123")
        Ui.awaitText("Admin User")
        assertEquals("admin@example.com", prefs().getString("profile_email", null))
        // The status key is written with an empty value, not left missing.
        assertEquals("", prefs().getString("profile_status", null))
        // With no customer playlist in the answer, the default list address stays in place.
        assertEquals(AppConfig.PLAYLIST_URL, prefs().getString("playlist_url", null))
    }

    @Test
    fun customerWithoutPlaylistKeepsTheDefaultList() {
        resetStub()
        launchMain()
        Ui.login("dave", "dave123")
        Ui.click("Live TV")
        assertEquals(AppConfig.PLAYLIST_URL, prefs().getString("playlist_url", null))
        // The default list is fetched with a query starting t=, which tells it apart from a token
        // playlist in the log.
        Ui.await("the default list's request") { stubRequests().any { it.startsWith("GET play.streamhub.example /playlist.php?t=") } }
    }

    @Test
    fun answerWithoutUserObjectUsesTheTypedName() {
        launchMain()
        Ui.login("carol", "carol123")
        Ui.awaitText("Live TV")
        // With no user object in the answer, the typed name is shown and the email is stored
        // empty.
        assertTrue(Ui.has("carol"))
        assertEquals("", prefs().getString("profile_email", null))
    }

    @Test
    fun supportDetailsComeFromTheServer() {
        launchMain()
        Ui.awaitText("Email: help@stubdesk.example")
        assertTrue(Ui.has("Hotline: +1 (555) 010-2030"))
        assertTrue(Ui.has("Website: www.stubdesk.example"))
    }

    @Test
    fun savedSessionOpensOnDashboardWithSavedName() {
        // saveSession sets logged_in, so the launch skips the login screen.
        saveSession("alice", "alice123", "tok-alice")
        val activity = launchMain()
        assertEquals(Screen.Dashboard, activity.viewModel.currentScreen.value)
        Ui.awaitText("alice")
    }

    @Test
    fun accountNoLongerActiveGoesToAccountIssueAndBackToLogin() {
        saveSession("bob", "bob123", "tok-bob")
        launchMain()
        // A status other than active replaces the dashboard with the Account Issue screen, which
        // also shows the support details.
        Ui.awaitText("Account status: expired")
        Ui.awaitText("Email: help@stubdesk.example")
        Ui.click("Back to Login")
        Ui.awaitText("Username")
        assertTrue(Ui.has("Login"))
    }

    @Test
    fun refusedSavedSessionShowsTheServersMessage() {
        // The stored password no longer matches, so the check at launch is refused and the
        // server's message appears on the Account Issue screen.
        saveSession("alice", "changed-password", "tok-alice")
        launchMain()
        Ui.awaitText("Invalid username or password")
        assertTrue(Ui.has("Account Issue"))
    }

    @Test
    fun activeAccountKeepsDashboardAndName() {
        resetStub()
        saveSession("alice", "alice123", "tok-alice")
        val activity = launchMain()
        // The account check is the login POST repeated with the stored pair. After it is seen,
        // twenty more rounds let any screen change land before the test asserts that nothing
        // changed.
        Ui.await("the account check") { stubRequests().any { it.startsWith("POST login.streamhub.example /login_api.php") } }
        Ui.pump(20)
        assertEquals(Screen.Dashboard, activity.viewModel.currentScreen.value)
        assertEquals("alice", activity.viewModel.userName.value)
    }

    @Test
    fun answerWithoutUserObjectChangesNothingAtStart() {
        resetStub()
        // A null token leaves no playlist address in the saved session.
        saveSession("carol", "carol123", null)
        val activity = launchMain()
        // The check is found by the username inside its JSON body.
        Ui.await("the account check") { stubRequests().any { "\"username\":\"carol\"" in it } }
        Ui.pump(20)
        assertEquals(Screen.Dashboard, activity.viewModel.currentScreen.value)
    }

    @Test
    fun logoutCallsTheApiClearsTheSessionAndShowsLogin() {
        resetStub()
        saveSession("alice", "alice123", "tok-alice")
        val activity = launchMain()
        Ui.click("alice")
        Ui.click("Log out")
        Ui.awaitText("Username")
        assertEquals(Screen.Login, activity.viewModel.currentScreen.value)
        assertFalse(prefs().getBoolean("logged_in", false))
        // The logout request's JSON body starts with the device id.
        assertTrue(stubRequests().any { it.startsWith("POST logout.streamhost.example /logout_api.php {\"device_id\":") })
    }
}
