/*
 * Shared helpers for the Robolectric tests. They read the session store's preferences, save a
 * session as a login would, launch the main activity, and read or clear the stub server's request
 * log. Ui finds Compose semantics nodes across all windows and drives them. It keeps every
 * controller it launched so AppTest's @After can destroy them. Its pump step advances real time,
 * the main looper's clock and Compose layout together. await repeats pump until a condition holds
 * or 20 seconds pass. click, type and tap each pump once afterwards, so their effects apply before
 * the next step.
 */
package com.quamenix.iptv

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.quamenix.iptv.data.SessionManager
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL
import java.time.Duration

/** Steps the tests share: the app's own start, its session store, and what the stubs received. */
internal fun prefs(): SharedPreferences =
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("ananda_prefs", Context.MODE_PRIVATE)

/** A session as MainActivity saves it after the stub's answer for this user. */
internal fun saveSession(user: String, pass: String, token: String?, playlistUrl: String? = null) =
    SessionManager(ApplicationProvider.getApplicationContext()).saveLoginSession(
        user, "$user@example.com", "2027-12-31", "active", 2, pass,
        playlistUrl ?: token?.let { "https://play.streamhub.example/playlist.php?token=$it" }, "Premium"
    )

/**
 * Launching through Ui records the controller, so closeAll can destroy it.
 */
internal fun launchMain(): MainActivity = Ui.launch(Robolectric.buildActivity(MainActivity::class.java))

/**
 * Base of the app's tests. Each test's activities are destroyed at its end: Robolectric empties
 * the main looper between tests, and a frame or dispatch of Compose's (static) main dispatcher
 * lost that way would stall every later test.
 */
abstract class AppTest {
    @After
    fun closeActivities() = Ui.closeAll()
}

/**
 * Each line is one request the stub logged. Tests match them by prefix or substring.
 */
internal fun stubRequests(): List<String> = URL("https://update.streamhub.example/_stub/requests").readText().lines()

internal fun resetStub() {
    // Reading the body only forces the request to be sent, and its answer is ignored.
    URL("https://update.streamhub.example/_stub/reset").readText()
}

/**
 * The screens as a user meets them: the semantics of every window (dialogs included), driven on
 * the app's own main looper and dispatchers.
 */
internal object Ui {
    /** The windows' compose roots, the topmost (last opened) first. */
    private fun roots(): List<ViewRootForTest> =
        WindowManagerGlobal.getInstance().windowViews.reversed().mapNotNull { find(it) { v -> v is ViewRootForTest } as ViewRootForTest? }

    /**
     * Depth-first and pre-order: the view itself is tested before its children in child order. The
     * first match wins, and null comes back if none matches.
     */
    fun find(v: View, p: (View) -> Boolean): View? {
        if (p(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), p)?.let { return it }
        return null
    }

    /**
     * Flattens the tree with each parent before its children.
     */
    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    /**
     * Nodes of the topmost window come first, so first() prefers a dialog over the screen below
     * it.
     */
    fun nodes(): List<SemanticsNode> = roots().flatMap { all(it.semanticsOwner.rootSemanticsNode) }

    /**
     * Text, content description and editable text all count, so an icon can be found by its
     * description and a field by its content.
     */
    fun texts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun screenTexts(): List<String> = nodes().flatMap { texts(it) }

    /**
     * Only an exact match counts. A longer line that contains the text doesn't match.
     */
    fun has(text: String) = screenTexts().any { it == text }

    /**
     * Ui is an object, so this list outlives a single test until closeAll clears it.
     */
    private val started = mutableListOf<ActivityController<*>>()

    fun <A : Activity> launch(controller: ActivityController<A>): A = controller.setup().get().also { started += controller }

    fun closeAll() {
        // An activity that finished itself may already be destroyed, so only live ones go through
        // pause, stop and destroy.
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        started.clear()
        // Pumping afterwards runs callbacks left by the destroyed activities before the next test
        // begins.
        pump(5)
    }

    /** Lets real network threads and the main looper's clock (delays, frames, ExoPlayer) move on. */
    fun pump(times: Int = 1) = repeat(times) {
        // Applies pending state writes made outside a snapshot, so their observers schedule
        // recomposition.
        Snapshot.sendApplyNotifications()
        // The real sleep lets background threads progress. idleFor then moves the looper clock by
        // the same 20 ms and runs what falls due.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Compose lays out again when a frame is drawn, which Robolectric never does.
        roots().forEach { it.measureAndLayoutForTest() }
    }

    fun await(what: String, condition: () -> Boolean) {
        // The deadline uses the wall clock. On timeout, the failure message lists what the screen
        // shows.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; screen shows: ${screenTexts()}")
            pump()
        }
    }

    fun awaitText(text: String) = await("\"$text\"") { has(text) }

    fun click(text: String) {
        awaitText(text)
        // In the merged tree, a clickable node carries its children's texts, so it matches its own
        // label. Only nodes with a click action are taken.
        val n = nodes().first { text in texts(it) && it.config.contains(SemanticsActions.OnClick) }
        n.config[SemanticsActions.OnClick].action!!()
        pump()
    }

    fun type(label: String, value: String) {
        awaitText(label)
        val n = nodes().first { label in texts(it) && it.config.contains(SemanticsActions.SetText) }
        n.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        pump()
    }

    /** A finger tap on the node at this fraction of its width, through its window's touch input. */
    fun tap(n: SemanticsNode, fractionX: Float) {
        // The touch goes to the view of the window that holds the node, found by the node's id.
        val view = roots().first { r -> all(r.semanticsOwner.rootSemanticsNode).any { it.id == n.id } }.view
        val b = n.boundsInRoot
        // For a node spanning 100 to 500 px, fraction 0.75 gives x = 100 + 400 × 0.75 = 400. y is
        // the vertical middle.
        val x = b.left + (b.right - b.left) * fractionX
        val y = (b.top + b.bottom) / 2
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point, 10 ms apart, form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        pump()
    }

    fun login(user: String, pass: String) {
        // Fields are found by their label texts, and the click waits for the Login text to appear.
        type("Username", user)
        type("Password", pass)
        click("Login")
    }
}
