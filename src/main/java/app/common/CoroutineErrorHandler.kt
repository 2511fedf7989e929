package app.common

import android.util.Log
import app.core.CoroutineLauncher
import app.server.DebugConfig
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName

object CoroutineErrorHandler : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Cancellation is the normal way a coroutine ends, so it is neither logged nor rethrown.
        if (exception is CancellationException) {
            return
        }
        val coroutineName = context[CoroutineName]
        val executionStack = Log.getStackTraceString(exception)
        verbose("Coroutine throws Exception in $coroutineName: $executionStack")
        // When debug mode is on, the exception is thrown again in a newly launched
        // coroutine so it is not only logged.
        if (DebugConfig.isDebug) {
            CoroutineLauncher.launch {
                //调试模式下重新抛出异常
                throw exception
            }
        }
    }

}
