/*
 * Carries a ComponentHost in a coroutine context, retrievable through the companion key as
 * context[ActiveContext].
 */
package app.common

import com.lt.zhaoquanshenqi.base.ComponentHost
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ActiveContext(val baseActive: ComponentHost) : AbstractCoroutineContextElement(Companion) {
    companion object : CoroutineContext.Key<ActiveContext>
}
