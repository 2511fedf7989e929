/*
 * Builds comparators over any objects from selector functions, comparing by each selector in turn,
 * with nulls ordered first.
 */
package app.util

import java.util.Comparator

object Comparators {
    private fun compareBySelectors(o1: Any?, o2: Any?, selectors: Array<out (Any?) -> Comparable<Any>?>): Int {
        // The first selector whose values differ decides the order; if every selector ties, the
        // result is 0.
        selectors.forEach { selector ->
            val res = compareNullable(selector(o1), selector(o2))
            if (res != 0) {
                return res
            }
        }
        return 0
    }

    @JvmStatic
    fun comparing(vararg selectors: (Any?) -> Comparable<Any>?): Comparator<Any?> {
        // Throws IllegalArgumentException when no selector is given.
        require(selectors.isNotEmpty())
        return Comparator { o1, o2 -> compareBySelectors(o1, o2, selectors) }
    }

    /**
     * The same reference, including two nulls, gives 0; null sorts before any value.
     */
    @JvmStatic
    fun compareNullable(t1: Comparable<Any>?, t2: Comparable<Any>?): Int =
        if (t1 === t2) 0 else if (t1 == null) -1 else if (t2 == null) 1 else t1.compareTo(t2)
}
