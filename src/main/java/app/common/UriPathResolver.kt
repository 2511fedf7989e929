package app.common

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

object UriPathResolver {
    fun getPathFromUri(context: Context, contentUri: Uri): String? {
        var res: String? = null
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            // A null or empty cursor leaves res null. The finally block closes the cursor whether
            // or not a read throws.
            val columnIndex: Int = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) ?: 0
            if (cursor?.moveToFirst() == true) res = cursor.getString(columnIndex)
        } finally {
            cursor?.close()
        }
        return res
    }
}
