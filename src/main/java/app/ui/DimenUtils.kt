/*
 * Turns colour strings, dp values and resource ids into colours, pixel sizes and strings. The dp
 * and dimension helpers pick a Context in the same order: the given one, else the top of
 * ActivityStack, else the AppContext context. They then scale or look up through that context's
 * resources, and their Int variants truncate the Float result.
 */
package app.ui

import app.core.AppContext
import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import app.runtime.ActivityStack

fun String.parseColorString(): Int {
    // A missing '#' is added first, so "ff0000" and "#ff0000" parse alike; a string
    // Color.parseColor cannot read makes it throw IllegalArgumentException.
    @ColorInt val color = Color.parseColor(if (!this.startsWith('#')) "#$this" else this)
    return color
}

fun Number.dpToPixels(context: Context?): Float {
    val dp = toFloat()
    val c = context ?: (ActivityStack.peekCurrent() ?: AppContext.getContext())
    // For example, 1.5 dp at density 2.0 gives 3.0f, while dpToPxInt of 1.5 dp at density 1.5
    // gives 2.25f, truncated to 2.
    return dp * c.resources.displayMetrics.density
}

fun Number.dpToPxInt(context: Context? = null): Int {
    return dpToPixels(context).toInt()
}

fun getColorRes(@ColorRes res: Int): Int {
    return AppContext.getContext().resources.getColor(res)
}

fun getResourceString(@StringRes res: Int): String {
    return AppContext.getContext().resources.getString(res)
}

/**
 * 获取尺寸，context为空时使用当前Activity或应用的上下文
 */
fun getDimension(@DimenRes res: Int, context: Context?): Float {
    val c = context ?: (ActivityStack.peekCurrent() ?: AppContext.getContext())
    return c.resources.getDimension(res)
}

fun dimenToPixelSize(@DimenRes res: Int, context: Context? = null): Int {
    return getDimension(res, context).toInt()
}
