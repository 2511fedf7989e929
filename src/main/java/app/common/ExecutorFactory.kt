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
            maxRetry = errorCount,
            delayed = delay,
        )
    }

}
