/*
 * Small contracts: something that locks and unlocks, and lazily computed values that are read by
 * calling them.
 */
package app.lock

interface Lockable {
    fun lock()
    fun unlock()
}

/** A lazily computed value, read through invoke(). */
fun interface LazyValue {
    operator fun invoke(): Any
}

fun interface NullableLazyValue {
    operator fun invoke(): Any?
}
