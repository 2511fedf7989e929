/*
 * Reads a LazyValue or NullableLazyValue by calling invoke(), ignoring receiver and property.
 */
package app.lock

import kotlin.reflect.KProperty

inline fun LazyValue.invokeOnReceiver(receiver: Any?, @Suppress("UNUSED_PARAMETER") property: KProperty<*>): Any? = invoke()

inline fun NullableLazyValue.invokeOnReceiver(receiver: Any?, @Suppress("UNUSED_PARAMETER") property: KProperty<*>): Any? = invoke()
