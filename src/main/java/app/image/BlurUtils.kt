/*
 * Blurs a bitmap with RenderScript's deprecated ScriptIntrinsicBlur, creating and destroying a
 * RenderScript context on every call.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BlurUtils {
    /**
     * Gaussian blur of a copy of bitmap; radius is in px, 0 < radius <= 25. The original is
     * recycled only when recycleOriginal is true.
     */
    @Suppress("DEPRECATION")
    fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float, recycleOriginal: Boolean): Bitmap {
        // The blur works on a mutable ARGB_8888 copy, which matches the U8_4 element and receives
        // the blurred pixels at the end.
        val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val rs = RenderScript.create(context)
        val input = Allocation.createFromBitmap(rs, out)
        val output = Allocation.createTyped(rs, input.type)
        ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
            setRadius(radius)
            setInput(input)
            forEach(output)
        }
        output.copyTo(out)
        rs.destroy()
        // The original is recycled only after the copy was made, so the result never depends on
        // it.
        if (recycleOriginal) bitmap.recycle()
        return out
    }
}
