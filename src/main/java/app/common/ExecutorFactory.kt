package app.common

object ExecutorFactory {

    /**
     * By default, maxRetry 3 and delayed 500 are passed to DelayedRunnable.
     */
    fun createExecutor(
        errorCount: Int = 3,
        delay: Long = 500,
        runnable: (Any?) -> Unit,
    ): Task {
        return DelayedRunnable(
            runnable = runnable,
            maxCount = errorCount,
            delay = delay,
        )
    }

    /**
     * Runs block now, and again delayMillis after each time it calls run() on its receiver, until
     * a pass returns without calling run().
     */
    fun httpReStart(delayMillis: Long, block: Task.() -> Unit): Task {
        return createExecutor(Int.MAX_VALUE, delayMillis) { (it as Task).block() }
    }

}
