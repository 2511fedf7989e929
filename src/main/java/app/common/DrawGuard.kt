/*
 * DrawGuard { } and protect { } behave alike: both catch any Throwable, Errors included, and hand
 * it to reportException.
 */
package app.common

/**
 * Runs a block so that a throwable it throws is reported instead of ending the caller; the result
 * is then null.
 */
object DrawGuard {
    inline operator fun <T> invoke(block: () -> T): T? = try {
        block()
    } catch (throwable: Throwable) {
        reportException(throwable)
        null
    }

    inline fun <T> protect(block: () -> T): T? = invoke(block)
}
