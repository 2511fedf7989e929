/*
 * Reads and writes plain text on the system clipboard via ClipboardManager; setText replaces the
 * whole primary clip with a single item labelled "text".
 */
package app.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {
    fun setText(context: Context, text: String?) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /** The clipboard's first item as text, or null when it is empty. */
    fun getText(context: Context): String? {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = manager.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // coerceToText also turns URI or intent items into text, so a non-text clip can still
        // yield a string.
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }
}
