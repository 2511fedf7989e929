package app.lock

import app.reflect.PropertyRef

/**
 * Receiver and property reference are ignored; only the wrapped value's invoke() result is
 * returned.
 */
inline fun LazyValue.invokeOnReceiver(receiver1: Any?, @Suppress("UNUSED_PARAMETER") p: PropertyRef): Any? = invoke()

inline fun NullableLazyValue.invokeOnReceiver(receiver1: Any?, @Suppress("UNUSED_PARAMETER") p: PropertyRef): Any? = invoke()
