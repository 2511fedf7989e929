/*
 * Shared helpers for the screen tests. They point the app at the local BackendServer, set the
 * stored first-run flags, run the main looper, launch activities, and read views, dialogs and
 * toasts. Looper time is simulated while network answers come from other threads, so waits for
 * them must both idle the looper and sleep in real time, as waitFor does.
 */
package com.lt.zhaoquanshenqi

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.common.PrefsStore
import app.server.PageIds
import com.lt.zhaoquanshenqi.app.App
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Drives the app's real screens (real manifest and App) under Robolectric against the backend stand-in. */
object Harness {
    /**
     * The cast fails if a test runs under a different application class.
     */
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Starts the backend stand-in (once per test JVM) and stores its address as the app's server address. */
    fun useServer() {
        BackendServer.start(0)
        // The address is read after start, so the stored value carries the port the server is
        // bound to.
        PrefsStore.putString(PageIds.addressKey(), BackendServer.address())
    }

    /** The state after the privacy terms were accepted and the guide was seen. */
    fun agreed(guideSeen: Boolean = true) {
        useServer()
        PrefsStore.putBoolean(PageIds.privacyKey(), true)
        // Passing false makes the home screen show the guide dialog again.
        PrefsStore.putBoolean(PageIds.guideKey(), guideSeen)
    }

    /**
     * Runs main-looper tasks that fall due within ms of simulated time and advances the clock;
     * with 0, only tasks already due run.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until cond holds; network answers arrive from OkHttp's threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            // The timeout uses the wall clock, not the looper clock, so it still holds while idle
            // advances simulated time.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each pass advances looper time by 10 ms and then sleeps 10 ms of real time, so
            // background callbacks can post to the main looper.
            idle(10)
            Thread.sleep(10)
        }
    }

    /**
     * setup runs the full start-up lifecycle through resume, so the returned activity is visible.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Creates the activity that the app started last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun next(): Activity? = shadowOf(app).nextStartedActivity?.let { i ->
        launch(Class.forName(i.component!!.className) as Class<Activity>, i)
    }

    /**
     * Depth-first with each parent before its children, so the list follows layout-tree order.
     */
    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Keeps only shown, non-blank TextViews, in tree order.
     */
    fun texts(root: View): List<String> = views(root).filter { it.isShown }.filterIsInstance<TextView>()
        .map { it.text.toString() }.filter { it.isNotBlank() }

    /**
     * The most recently shown dialog that is still showing, or null.
     */
    fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun View.byText(text: String): View = views(this).first { it is TextView && it.text.toString() == text }

    fun screenshot(a: Activity, file: File) {
        val v = a.window.decorView
        // Width and height are clamped to at least 1 because createBitmap rejects zero, as for a
        // view that was never laid out.
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
