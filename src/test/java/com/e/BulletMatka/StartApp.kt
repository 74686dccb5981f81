/*
 * Runs the app from its launcher screen under Robolectric as a program. main runs the one JUnit
 * method, which builds Splash and follows every activity it and its successors start until none is
 * pending. It then draws the last screen to a PNG and prints its class name. Native graphics mode
 * makes the draw produce real pixels. The shared server is stopped in finally, and main exits with
 * 0 only on success.
 */
package com.e.BulletMatka

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command (not a test: surefire skips it by name). Starts the server stand-in and
 * Splash, the launcher, under Robolectric, follows the started screens to the one reached, prints its
 * name and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        try {
            var activity: Activity = Robolectric.buildActivity(Splash::class.java).setup().get()
            // Splash moves on from a Timer thread after 3 s
            StandIn.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            while (true) {
                // Each pass consumes one recorded intent. The loop ends when a screen starts
                // nothing after the single looper idle that waitFor { true } runs.
                val next = shadowOf(activity).nextStartedActivity ?: break
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<out Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
                StandIn.waitFor { true }
            }
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            // mkdirs creates target if it is missing. The quality argument of 100 has no effect
            // for PNG, which is lossless.
            val png = File("target/start.png").apply { parentFile.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen reached: ${activity.javaClass.simpleName} (drawn to $png)")
        } finally {
            StandIn.server.stop()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            // Failures print their stack traces before the process exits with its code.
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
