/*
 * Keeps an in-memory list of recent search entries. The list is loaded lazily from a stored string
 * and written back only when saveHistory or clear is called.
 */
package app.common

import app.server.PageIds
import app.ui.deserializeWith
import app.ui.serialize
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

@OptIn(ExperimentalStdlibApi::class)
private val historyType = typeOf<ArrayList<String>>().javaType

class SearchHistory {
    private var history: MutableList<String>? = null

    fun loadHistory(): MutableList<String> {
        if (history == null) {
            history =
                PrefsStore.getString(PageIds.search_history_id)
                    .deserializeWith<MutableList<String>>(historyType) ?: ArrayList()
        }
        return history!!
    }

    /**
     * Moves s to the front without duplicating it: [a, b, c] with b gives [b, a, c]. The list is
     * not saved here.
     */
    fun recordEntry(s: String): MutableList<String> {
        val currentList = loadHistory()
        val index = currentList.indexOf(s)
        if (index >= 0) {
            currentList.removeAt(index)
        }
        currentList.add(0, s)
        return currentList
    }

    /**
     * Saves first, then drops the cache so the next loadHistory reads the stored list again.
     */
    fun clear() {
        saveHistory()
        history = null
    }

    fun saveHistory() {
        if (history == null) return
        val text = serialize(history, historyType)
        PrefsStore.putString(PageIds.search_history_id, text.orEmpty())
    }

}
