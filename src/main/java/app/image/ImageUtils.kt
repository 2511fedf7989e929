/*
 * Independent helpers for recoloring a drawable, rotating a bitmap and reading a photo's EXIF
 * rotation in the degrees rotateBitmap accepts.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.media.ExifInterface

import app.common.warn

import java.io.IOException

object ImageUtils {
    fun tint(
        drawable: Drawable?,
        color: Int,
        mode: PorterDuff.Mode
    ): Drawable? {
        if (drawable == null) return null
        // The tint goes onto a new drawable from the constant state; without a constant state
        // nothing is tinted and null comes back.
        val constantState = drawable.constantState ?: return null
        val result = constantState.newDrawable() ?: return null
        result.setColorFilter(PorterDuffColorFilter(color, mode))
        return result
    }

    fun rotateBitmap(angle: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())

        var source: Bitmap? = null
        try {
            source = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.width, bitmap.height, matrix, true
            )
        } catch (ex: OutOfMemoryError) {
            // keep the original bitmap when there is not enough memory
        }
        // If rotating ran out of memory the original is returned; otherwise the original is
        // recycled, so callers must use only the returned bitmap.
        if (source == null) {
            source = bitmap
        }
        if (bitmap != source) {
            bitmap.recycle()
        }
        return source
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun readPictureDegree(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            // Only the three plain rotations map to angles; normal, flipped or transposed
            // orientations and unreadable files all give 0.
            when (exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            warn("ImageCompress.readPictureDegree 310 : $e")
        }

        return degree
    }
}
