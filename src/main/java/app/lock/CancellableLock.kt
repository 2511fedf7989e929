/*
 * Lock that waits in 50 ms tryLock slices and runs checkCancelled between slices. An interruption
 * goes to interruptedExceptionHandler, and lock() then returns without holding the lock.
 */
package app.lock

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CancellableLock(
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedExceptionHandler: (Any?) -> Unit
) : LockWrapper(lock) {
    constructor(checkCancelled: Runnable, interruptedExceptionHandler: (Any?) -> Unit) : this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)

    override fun lock() {
        try {
            while (true) {
                if (lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                    return
                }
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            interruptedExceptionHandler(e)
        }
    }
}
