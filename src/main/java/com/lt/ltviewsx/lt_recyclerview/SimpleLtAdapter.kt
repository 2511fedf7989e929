/*
 * Binds a list of items to rows. Each row comes from inflating itemLayoutId, or from createView
 * when that id is 0, and bindData gets each row's item; the list size is the data count.
 */
package com.lt.ltviewsx.lt_recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleLtAdapter<T>(private val items: List<T>, private val itemLayoutId: Int, view: View?) : LtAdapter(view) {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return if (itemLayoutId != 0) {
            ItemHolder(LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false))
        } else {
            ItemHolder(createView(parent))
        }
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemViewHolder here only produces ItemHolder.
        bindItem(holder as ItemHolder, position)
    }

    open fun createView(parent: ViewGroup): View {
        throw RuntimeException("${this::class.simpleName}:请填写itemLayoutId或者重写createView()")
    }

    abstract fun bindData(holder: ItemHolder, item: T, position: Int)

    /**
     * The position already has the header row removed, so it indexes items directly.
     */
    open fun bindItem(holder: ItemHolder, position: Int) {
        bindData(holder, items[position], position)
    }

    override fun getDataCount(): Int {
        return items.size
    }

}
