/*
 * Builds counters that start at a target value and pass every new count to a listener. refresh
 * puts the count back at the target, and increment raises it by one.
 */
package app.common

object CounterFactory {
    fun createCounter(
        target: Int = 0,
        listener: (Int) -> Unit
    ): Counter = CounterImpl(target, listener)

    interface Counter {
        fun refresh()
        fun increment()
        val isReached: Boolean
    }

    class CounterImpl(
        private val target: Int,
        private val listener: (Int) -> Unit
    ) : Counter {
        var count: Int = target

        /**
         * This is true right after creation or refresh. A single increment moves count past the
         * target: target 0 gives count 1.
         */
        override val isReached: Boolean
            get() = count == target

        override fun refresh() {
            count = target
            listener(count)
        }

        override fun increment() {
            count++
            listener(count)
        }
    }
}
