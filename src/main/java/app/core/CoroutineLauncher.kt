package app.core

import android.os.Handler
import android.os.Looper
import app.runtime.runDelayed
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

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

    /** Posts block to the main thread's queue; it runs on the main thread once the looper takes it. */
    fun startThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
