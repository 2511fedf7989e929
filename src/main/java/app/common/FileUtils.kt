/*
 * Local file helpers for recursive deletion and size, directory creation, and a readable size
 * string.
 */
package app.common

import java.io.File
import java.text.DecimalFormat

object FileUtils {
    /** Deletes path with everything under it; keepDir keeps a directory itself and deletes only its contents. */
    fun deleteFile(path: String, keepDir: Boolean) {
        val file = File(path)
        if (file.isDirectory) {
            // A null listing, as from an unreadable directory, skips the children. File.delete
            // results are ignored throughout, so failures pass silently.
            file.listFiles()?.forEach { deleteFile(it.absolutePath, false) }
            if (!keepDir) file.delete()
        } else {
            file.delete()
        }
    }

    /** Creates the directory when missing and returns its path. */
    fun ensureDirectory(path: String): String {
        // mkdirs returns false when the directory already exists or cannot be made; either way the
        // path is returned.
        File(path).mkdirs()
        return path
    }
}

/** Size in bytes of a file, or of everything under a directory. */
fun getFileSize(path: String): Long {
    val file = File(path)
    if (!file.isDirectory) return file.length()
    return file.listFiles()?.sumOf { getFileSize(it.absolutePath) } ?: 0L
}

/** A byte count as text, such as "0B", "12.50KB" or "3.20MB". */
fun formatFileSize(size: Long): String {
    val format = DecimalFormat("#.00")
    return when {
        size <= 0 -> "0B"
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> format.format(size / 1024.0) + "KB"
        // "#.00" always prints two decimals: 1536 gives "1.50KB" and 5000000 gives "4.77MB". All
        // the thresholds fit in Int.
        size < 1024 * 1024 * 1024 -> format.format(size / (1024.0 * 1024)) + "MB"
        else -> format.format(size / (1024.0 * 1024 * 1024)) + "GB"
    }
}
