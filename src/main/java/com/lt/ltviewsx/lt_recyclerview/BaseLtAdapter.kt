/*
 * Inflates every row from itemLayoutId into an ItemHolder. Each row is bound by passing the list
 * item at its position to the subclass's bindItem.
 */
package com.lt.ltviewsx.lt_recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over mList with one item layout and no bottom view: adapter positions are list
 * positions, so a subclass may count extra rows past the list in getItemCount.
 */
abstract class BaseLtAdapter(val mList: MutableList<Any>, private val itemLayoutId: Int) : RecyclerView.Adapter<ItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        bindItemViewHolder(holder, position)
    }

    /**
     * A subclass whose getItemCount exceeds mList.size must override this for those extra
     * positions, since mList[position] throws there.
     */
    open fun bindItemViewHolder(holder: ItemHolder, position: Int) {
        bindItem(holder, mList[position], position)
    }

    abstract fun bindItem(holder: ItemHolder, data: Any, position: Int)

    override fun getItemCount(): Int = mList.size
}
