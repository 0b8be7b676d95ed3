/*
 * Launches the main activity once under Robolectric with native graphics and waits for the first
 * network answers. It then prints every text and field on the resulting screen and writes a PNG of
 * the decor view. Unlike the test classes it doesn't extend AppTest and asserts nothing. Its
 * output is the console listing and the image file.
 */
package com.quamenix.iptv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start as its host runs it (not a test; `mvn test -Dtest=StartApp`): MainActivity
 * launched under Robolectric against the stubs, the texts of its first screen printed and a
 * screenshot written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // setup() runs create, start and resume, so the first composition exists afterwards.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Let the answers of the stubs (support details, update check) arrive.
        repeat(30) {
            // Real sleeps let the network threads answer. Idling the looper by the same 100 ms
            // then runs what they posted. Thirty rounds give about three seconds.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val root = Ui.find(activity.window.decorView) { it is ViewRootForTest } as ViewRootForTest
        // Walks the unmerged tree, so each text is listed under its own node. Field contents get a
        // "[field]" prefix to set them apart from labels.
        fun walk(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.EditableText).let { if (it == null) emptyList() else listOf("[field] " + it.text) } +
                n.children.flatMap { walk(it) }
        // Prints the class name of the current screen value.
        println("== ${activity.viewModel.currentScreen.value::class.simpleName} screen shows:")
        walk(root.semanticsOwner.unmergedRootSemanticsNode).forEach { println("  $it") }

        val decor = activity.window.decorView
        // The bitmap takes the decor's laid-out size. Native graphics mode makes draw produce real
        // pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }
}
