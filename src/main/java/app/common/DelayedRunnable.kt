/*
 * A Task that signals completion after a delay and reports itself finished once isFinished has
 * been read maxCount times; the runnable is attached through TaskHelper.whenDone.
 */
package app.common

import app.core.AppContext
import app.core.CoroutineLauncher

class DelayedRunnable(
    private val maxCount: Int,
    private val delay: Long,
    runnable: (Task) -> Unit
) : Task {
    private var counter: Int = 0
    override var callback: ((Task) -> Unit)? = null
    override val end: (() -> Unit)? = null

    init {
        this.withRunnable(runnable)
    }

    /**
     * Zero delay completes at once; once AppContext is ready, completion is posted after the
     * delay; before that, the calling thread sleeps.
     */
    override fun run() {
        if (this.delay == 0L) {
            Task.TaskHelper.notifyComplete(this)
        } else if (AppContext.isReady()) {
            CoroutineLauncher.postDelayed(delay) {
                Task.TaskHelper.notifyComplete(this)
            }
        } else {
            Thread.sleep(this.delay)
            Task.TaskHelper.notifyComplete(this)
        }
    }

    override val isFinished: Boolean get() {
        // Each read increments the counter: with maxCount 3, the third read returns true.
        return (++counter) >= maxCount
    }

    fun withRunnable(f: ((Task) -> Unit)?): Task {
        return Task.TaskHelper.whenDone(this, f ?: {})
    }
}
