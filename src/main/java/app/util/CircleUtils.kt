package app.util

import kotlin.math.hypot

/**
 * For example, width 300 and height 400 give 500.0; hypot also avoids overflow when squaring the
 * sides.
 */
object CircleUtils {
    /** The diagonal of a width x height view: a circle of this radius around any point inside it covers the whole view. */
    fun radius(width: Int, height: Int): Double = hypot(width.toDouble(), height.toDouble())
}
