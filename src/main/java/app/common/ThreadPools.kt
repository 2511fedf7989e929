/*
 * Lazily created shared executors: a main-thread executor backed by a Handler and a fixed
 * background pool.
 */
package app.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared executors.
 */
object ThreadPools {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val defaultPool: ExecutorService by lazy {
        // One thread per CPU core, with a floor of two: 1 core gives 2 threads, and 8 cores give
        // 8.
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors().coerceAtLeast(2))
    }

    /** Runs tasks on the main thread. */
    fun mainExecutor(): Executor = Executor { mainHandler.post(it) }

    /** Background pool for coroutine and task work. */
    fun defaultExecutor(): ExecutorService = defaultPool

    /** Runs the wrapped task. */
    class TrackedRunnable(block: Runnable) : Runnable by block
}
