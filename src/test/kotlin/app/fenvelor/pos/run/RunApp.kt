/*
 * Runs the app without a device. main runs one Robolectric test class through JUnitCore and turns
 * its outcome into the process exit code. LaunchAndCapture launches MainActivity, waits for
 * Compose to go idle, prints the root's semantics and draws the window into a PNG file.
 */
package app.fenvelor.pos.run

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import app.fenvelor.pos.MainActivity
import app.fenvelor.stub.BackendStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command (`mvn -q -Prun process-test-classes`): starts the backend stand-in, launches MainActivity
 * under Robolectric (its Android host here), prints the first screen's semantics tree and saves a picture of it.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        BackendStub.ensureRunning()
        val result = JUnitCore.runClasses(LaunchAndCapture::class.java)
        // Each failure's stack trace goes to stderr, and any failure makes the exit code 1.
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
class LaunchAndCapture {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        compose.waitForIdle()
        println(compose.onRoot().printToString())
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { root.draw(Canvas(bitmap)) }
        // The run.screenshot system property overrides the default path, and missing parent
        // directories are created before writing.
        val out = File(System.getProperty("run.screenshot", "target/run/first-screen.png"))
        out.parentFile?.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
