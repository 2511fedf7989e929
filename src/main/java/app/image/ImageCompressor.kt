/*
 * Shrinks local images: compressFile turns a path into a file Uri, decodes it to fit 1280x960 with
 * its aspect ratio kept, and writes a low-quality JPEG into the cache root. compress resolves the
 * Uri to a path, reads only the bounds, derives target sizes and a power-of-two sample size, then
 * decodes and rescales to the exact target. saveBitmapFile falls back to the original path when
 * there is nothing to write or writing fails.
 */
package app.image

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import app.common.warn
import app.common.ToastHelper
import app.core.AppContext
import app.server.StorageUtils
import app.common.FileUtils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.security.SecureRandom

import kotlin.math.min

class ImageCompressor {
    companion object ImageCompressorCompanion {

        /**
         * Returns the new cache file path, or url itself when decoding yields null; a null ctx
         * falls back to AppContext.
         */
        fun compressFile(
            ctx: Context?,
            url: String
        ): String {
            val iCompressor = ImageCompressor()
            val options = CompressOptions()
            options.uri = Uri.fromFile(File(url))
            options.maxWidth = 1280
            options.maxHeight = 960
            val cx = ctx ?: AppContext.getContext()
            val bitmap = iCompressor.compress(cx, options)
            return iCompressor.saveBitmapFile(bitmap, url, cx)
        }

        // Fits one side into its limit while keeping the aspect ratio of the original size
        private fun computeScaledSize(
            limit: Int,
            otherLimit: Int,
            orig: Int,
            otherOrig: Int
        ): Int {
            // Both limits zero keep the side; only limit zero scales it by otherLimit/otherOrig.
            if (limit == 0 && otherLimit == 0) {
                return orig
            }
            if (limit == 0) {
                return (orig * (otherLimit.toDouble() / otherOrig)).toInt()
            }
            if (otherLimit == 0) {
                return limit
            }
            // Example: limits 1280x960 on a 2000x4000 image give width ratio 2.0, and 1280*2
            // exceeds 960, so width becomes 960/2 = 480; for height the ratio is 0.5, 960*0.5 fits
            // 1280, so height stays 960.
            val ratio = otherOrig.toDouble() / orig
            return if ((limit * ratio) > otherLimit) (otherLimit / ratio).toInt() else limit
        }

        // Largest power of two that does not exceed the downscale factor
        private fun computeSampleSize(
            width: Int,
            height: Int,
            reqWidth: Int,
            reqHeight: Int
        ): Int {
            // For 2000x4000 decoded toward 480x960 both factors are about 4.17, so the loop
            // doubles 1 to 2 to 4 and stops before 8; the decoder then yields 500x1000.
            val maxSample = min(width.toDouble() / reqWidth, height.toDouble() / reqHeight)
            var scaleSample = 1f
            while ((scaleSample * 2) <= maxSample) {
                scaleSample *= 2f
            }
            return scaleSample.toInt()
        }

    }

    private fun writeBitmap(
        options: CompressOptions,
        bitmap: Bitmap?
    ) {
        // If the file can't be opened only a warning is logged and nothing is written; otherwise
        // the options' format and quality apply.
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(options.file)
        } catch (e: FileNotFoundException) {
            warn("ImageCompress.compressFile 149 : $e")
        }
        if (fos != null && bitmap != null) {
            bitmap.compress(options.format, options.quality, fos)
        }
    }

    private fun getFilePath(
        context: Context,
        uri: Uri?
    ): String? {
        var path: String? = null
        // For content Uris the MediaStore DATA column of the first row gives the path, and a
        // failing query shows a toast about storage permission and returns null; file Uris use
        // their own path, any other scheme gives null.
        if ("content".equals(uri!!.scheme, true)) {
            var cursor: Cursor?
            cursor = try {
                context.contentResolver.query(
                    uri, arrayOf(MediaStore.Images.Media.DATA),
                    null, null, null
                )
            } catch (ex: Exception) {
                ToastHelper.showToast("请您打开该应用的存储/读取本地文件的权限")
                null
            }
            if (cursor == null) {
                return null
            }
            try {
                if (cursor.moveToNext()) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    path = cursor.getString(columnIndex)
                }
            } finally {
                cursor.close()
            }
        }
        return if ("file".equals(uri.scheme, true)) {
            uri.path
        } else {
            path
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    fun saveBitmapFile(
        bitmap: Bitmap?,
        path: String,
        context: Context
    ): String {
        // A null bitmap returns the given path unchanged, and any exception below leaves it as the
        // result too.
        var file = path
        if (bitmap == null) return file
        try {
            val filePath = FileUtils.ensureDirectory(StorageUtils.cacheRoot())
            val bitmapFile = File(filePath, System.currentTimeMillis().toString() + SecureRandom().nextInt(1000) + ".jpg")
            if (!bitmapFile.exists()) {
                bitmapFile.createNewFile()
            }
            BufferedOutputStream(FileOutputStream(bitmapFile)).use { bos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos) // Quality
                bos.flush()
            }
            file = bitmapFile.absolutePath
        } catch (e: Exception) {
            warn("ImageCompress.saveBitmapFile 256 : $e")
        }
        return file
    }

    fun compress(context: Context, compressOptions: CompressOptions): Bitmap? {
        var filePath = getFilePath(context, compressOptions.uri) ?: return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        var actualWidth = options.outWidth
        var actualHeight = options.outHeight
        var maxHeight = compressOptions.maxHeight
        var maxWidth = compressOptions.maxWidth

        // width and height values are set maintaining the aspect ratio of the image
        val widthRs = computeScaledSize(maxWidth, maxHeight, actualWidth, actualHeight)
        maxHeight = computeScaledSize(maxHeight, maxWidth, actualHeight, actualWidth)
        maxWidth = widthRs
        options.inJustDecodeBounds = false
        options.inSampleSize =
            computeSampleSize(actualWidth, actualHeight, maxWidth, maxHeight)
        // A missing, damaged or non-image file decodes to null.
        var bitmap = BitmapFactory.decodeFile(filePath, options) ?: return null
        // Sampling stops at a power of two, so an exact scale finishes the fit, e.g. 500x1000
        // becomes 480x960 and the larger bitmap is recycled.
        if (bitmap.width > maxWidth || bitmap.height > maxHeight) {
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true)
            bitmap.recycle()
            bitmap = scaledBitmap
        }
        if (compressOptions.file != null) {
            this.writeBitmap(compressOptions, bitmap)
        }
        return bitmap
    }

    /**
     * Defaults allow 400x800 at JPEG quality 30 with no output file; uri must be set before
     * compress, since getFilePath dereferences it.
     */
    class CompressOptions {
        companion object CompressOptionsCompanion {
            const val maxSampleSize = 8
        }

        var uri: Uri? = null
        var file: File? = null
        var maxWidth = 400
        var maxHeight = 800
        var format = Bitmap.CompressFormat.JPEG
        var quality = 30
    }
}
