/*
 * Runs work on the Android main thread through one shared Handler bound to the main looper.
 * runOnMain runs inline or posts, postDelayed and runDelayed schedule, and a tag given to
 * runDelayed is the token that MainHandler.cancel removes. appInitializer always returns the same
 * object, which forwards to App.
 */
package app.runtime

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.lt.zhaoquanshenqi.app.App

/**
 * Handler of the main thread. Work posted with a tag (runDelayed) can be removed with cancel(tag).
 */
object MainHandler : Handler(Looper.getMainLooper()) {
    fun cancel(tag: Any) {
        removeCallbacksAndMessages(tag)
    }
}

fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/** Runs block on the main thread: at once when already there, else posted. */
fun runOnMain(block: () -> Unit) {
    if (isMainThread()) {
        block()
    } else {
        MainHandler.post(block)
    }
}

fun postDelayed(delay: Long, runnable: Runnable) {
    MainHandler.postDelayed(runnable, delay)
}

/** Runs block on the main thread after delay ms; a tag lets MainHandler.cancel(tag) drop it. */
fun runDelayed(delay: Long, tag: Any? = null, block: () -> Unit) {
    // The tag goes in as the message token, which removeCallbacksAndMessages(tag) matches. The
    // deadline is on the uptime clock: for example, delay 300 at uptime 10 000 runs at 10 300.
    MainHandler.postAtTime(block, tag, SystemClock.uptimeMillis() + delay)
}

/** Starts the app once: App.initApp runs on the first init() call. */
interface AppInitializer {
    fun init()
    fun isInitialized(): Boolean
}

private object AppInitializerImpl : AppInitializer {
    override fun init() {
        App.instance.initApp()
    }

    override fun isInitialized(): Boolean = App.instance.isStarted
}

fun appInitializer(): AppInitializer = AppInitializerImpl
