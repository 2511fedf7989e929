/*
 * Fire-and-forget helpers for the main thread. Launches run in one MainScope that lives as long as
 * the process, and delayed actions go to runDelayed. MainScope uses a SupervisorJob, so one failed
 * launch does not cancel the others.
 */
package app.core

import android.os.Looper
import app.runtime.runDelayed
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.concurrent.thread

/**
 * Launches work on the main thread outside any screen's lifecycle.
 */
object CoroutineLauncher {
    private val scope: CoroutineScope by lazy { MainScope() }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun launchNamed(name: String, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(CoroutineName(name), block = block)

    /** Runs action on the main thread after delay ms. */
    fun launchDelayed(delay: Long, action: () -> Unit) {
        runDelayed(delay, block = action)
    }

    fun delay(delay: Long, block: () -> Unit) {
        runDelayed(delay, block = block)
    }

    fun postDelayed(delay: Long, block: () -> Unit) {
        runDelayed(delay, block = block)
    }

    /** Starts a daemon thread with a looper of its own and runs block on it. */
    fun startThread(block: () -> Unit) {
        // The thread is a daemon, so it does not hold the JVM open.
        thread(name = "CoroutineLauncher", isDaemon = true) {
            // prepare only creates the thread's looper; messages posted to it run only if block
            // calls Looper.loop.
            Looper.prepare()
            block()
        }
    }
}
