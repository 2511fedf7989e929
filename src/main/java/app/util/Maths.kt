/*
 * Folds the extra arguments over the first one, so a single argument comes back unchanged; for
 * example, maximum(2f, 5f, 3f) is 5f.
 */
package app.util

import kotlin.math.max
import kotlin.math.min

object Maths {
    @JvmStatic
    fun maximum(num: Float, vararg other: Float): Float {
        return other.fold(num) { acc, i -> max(acc, i) }
    }

    @JvmStatic
    fun minimum(num: Float, vararg other: Float): Float {
        return other.fold(num) { acc, i -> min(acc, i) }
    }
}
