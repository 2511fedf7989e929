/*
 * Turns ThreadPools' executors into the coroutine dispatchers that getIo and getDefault hand out.
 * ioDispatcher runs straight on the shared default pool. defaultDispatcher wraps it, passes each
 * dispatched block through ThreadPools.TrackedRunnable, and forwards its other calls to
 * ioDispatcher.
 */
package app.common

import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher

internal object AppDispatchers
{
    // Every block is posted to the main thread's Handler, even when the caller is already on the
    // main thread.
    private val mainDispatcher: CoroutineDispatcher = ThreadPools.mainExecutor().asCoroutineDispatcher()

    val ioDispatcher: ExecutorCoroutineDispatcher = ThreadPools.defaultExecutor().asCoroutineDispatcher()

    // This shares ioDispatcher's executor; only the Runnable wrapping differs.
    val defaultDispatcher: ExecutorCoroutineDispatcher = WrappedDispatcher(ioDispatcher)
    /**
     * 自定义包装类，执行任务时用 ThreadPools.TrackedRunnable 包装
     */
    private class WrappedDispatcher(
        private val delegate: ExecutorCoroutineDispatcher
    ) : ExecutorCoroutineDispatcher()
    {
        override val executor: Executor
            get() = delegate.executor

        // Only dispatched blocks are wrapped in TrackedRunnable; yields go straight to the
        // delegate unwrapped.
        override fun dispatch(context: CoroutineContext, block: Runnable)
        {
            executor.execute(
                ThreadPools.TrackedRunnable(block)
            )
        }

        @OptIn(InternalCoroutinesApi::class)
        override fun dispatchYield(context: CoroutineContext, block: Runnable)
        {
            delegate.dispatchYield(context, block)
        }

        // Following the delegate keeps resumption behaviour identical to ioDispatcher; only how a
        // block is handed to the executor differs.
        override fun isDispatchNeeded(context: CoroutineContext): Boolean = delegate.isDispatchNeeded(context)
        // Closes the delegate, which is also ioDispatcher, so both stop together.
        override fun close()
        {
            delegate.close()
        }

        override fun toString(): String = delegate.toString()
    }
}
