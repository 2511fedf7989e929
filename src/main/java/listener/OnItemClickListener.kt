/*
 * Callback for a tap on one data row of a list.
 */
package listener

import android.view.View

/**
 * Row click of an LtAdapter; index is the data position (header row excluded).
 */
interface OnItemClickListener {
    fun onItemClick(view: View, index: Int)
}
