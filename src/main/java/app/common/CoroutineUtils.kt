/*
 * Routes coroutine work to AppDispatchers and the main thread, and provides helpers that stop the
 * current coroutine. getDefault and getIo hand out the app's own dispatchers, which share one
 * thread pool; launchOnIo, withIo and withMain launch on them or switch to them. ensureActive and
 * checkCompleted throw the job's own cancellation exception once it is no longer active. The
 * cancel helpers cancel a job first and then throw.
 */
package app.common

import app.core.AppContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun Dispatchers.getDefault(): CoroutineDispatcher {
    return AppDispatchers.defaultDispatcher
}

/**
 * Launches in the app-wide scope on the getDefault dispatcher, so the job is not tied to the
 * caller's lifecycle.
 */
fun launchOnIo(run: suspend CoroutineScope.() -> Unit): Job {
    return AppContext.getInstance().appScope.launch(
        Dispatchers.getDefault(),
        block = run
    )
}

fun Dispatchers.getIo(): CoroutineDispatcher {
    return AppDispatchers.ioDispatcher
}

suspend fun <T> withMain(
    run: suspend CoroutineScope.() -> T
): T {
    // Main.immediate runs the block without redispatch when the caller is already on the main
    // thread.
    return withContext(
        Dispatchers.Main.immediate,
        run
    )
}

suspend fun <T> withIo(run: suspend CoroutineScope.() -> T): T {
    return withContext(
        Dispatchers.getIo(),
        run
    )
}

/**
 * Cancels the caller's own job and then throws, so this never returns.
 */
suspend fun awaitCancellation(): Nothing {
    coroutineContext.job.cancelAndThrow()
}

suspend fun ensureActive() {
    // coroutineContext.job throws IllegalStateException when the context holds no Job.
    coroutineContext.job.checkCompleted()
}

@OptIn(InternalCoroutinesApi::class)
fun Job.checkCompleted() {
    // Rethrows the job's own cancellation cause rather than a fresh exception.
    if (!isActive) {
        throw getCancellationException()
    }
}

fun Job.cancelAndThrow(): Nothing {
    cancel()
    // cancel() only marks the job, so the explicit throw is what stops execution here.
    throw CancellationException()
}

/**
 * Cancelling the scope's job also cancels every child launched in that scope.
 */
fun CoroutineScope.cancelScopeAndThrow(): Nothing {
    coroutineContext.job.cancelAndThrow()
}
