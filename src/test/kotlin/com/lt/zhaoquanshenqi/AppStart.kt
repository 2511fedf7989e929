/*
 * Walks the app from the launcher intent through each screen it opens. It prints each screen's
 * texts and saves a screenshot, and stops when no further activity starts.
 */
package com.lt.zhaoquanshenqi

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lt.zhaoquanshenqi.activity.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start in its host (README: `mvn -B test -Dtest=AppStart`; surefire leaves it out of the test run):
 * launches LaunchActivity through the manifest with the real App against the backend stand-in, runs the main
 * looper, follows each started activity, prints what each screen shows and saves it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        Harness.useServer()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(Harness.app, LaunchActivity::class.java.name)
        // The loop ends when Harness.next() gives null after a screen.
        var screen: Activity? = Harness.launch(LaunchActivity::class.java, launcher)
        var n = 0
        while (screen != null) {
            // Two seconds of idle time let the screen's requests and delayed posts finish before
            // the screen is read.
            Harness.idle(2000)
            val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
            println("== screen ${++n}: ${screen.javaClass.simpleName}")
            println("   shows: " + Harness.texts(screen.window.decorView))
            dialogs.forEach { println("   dialog: " + Harness.texts(it.window!!.decorView)) }
            // Files are numbered in the order visited, for example 1-LaunchActivity.png.
            Harness.screenshot(screen, File("target/screens/$n-${screen.javaClass.simpleName}.png"))
            // a first start asks for the privacy terms: accept them, as a user would
            dialogs.forEach { it.findViewById<View>(R.id.tvDOk)?.performClick() }
            // One more second lets the accepted dialog's work start the next screen.
            Harness.idle(1000)
            screen = Harness.next()
        }
    }
}
