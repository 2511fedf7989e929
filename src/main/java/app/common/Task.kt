package app.common

/**
 * Models a runnable unit with a finished flag and two hooks: notifyComplete calls end once the
 * unit is finished and callback otherwise, and whenDone installs a callback and invokes it
 * immediately.
 */
interface Task {

    val isFinished:Boolean
    var callback: ((Task) -> Unit)?
    val end: (() -> Unit)?

    fun run()

    object TaskHelper {
        fun notifyComplete(p: Task) {
            if (p.isFinished) {
                p.end?.invoke()
            } else {
                p.callback?.invoke(p)
            }
        }

        fun whenDone(p: Task, runnable: (Task) -> Unit):Task {
            p.callback = runnable
            runnable.invoke(p)
            return p
        }
    }
}
