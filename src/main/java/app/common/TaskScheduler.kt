/*
 * schedule and post both hand work to ThreadPools' fixed pool; a separate cached pool is kept for
 * network requests.
 */
package app.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work off the main thread.
 */
object TaskScheduler {
    /**
     * Created on first use; a cached pool adds threads as needed and reuses idle ones.
     */
    private val requestPool: ExecutorService by lazy { Executors.newCachedThreadPool() }

    /** The executor that OkHttp's Dispatcher runs its calls on. */
    fun maxRequests(): ExecutorService = requestPool

    fun schedule(block: () -> Unit) {
        ThreadPools.defaultExecutor().execute(block)
    }

    fun post(runnable: Runnable) {
        ThreadPools.defaultExecutor().execute(runnable)
    }
}
