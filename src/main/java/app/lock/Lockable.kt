package app.lock

interface Lockable {
    fun lock()
    fun unlock()
}

/** A lazily computed value, read through invoke(). */
typealias LazyValue = () -> Any

typealias NullableLazyValue = () -> Any?
