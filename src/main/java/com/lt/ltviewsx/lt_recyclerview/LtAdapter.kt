/*
 * Wraps a subclass's data rows in a RecyclerView adapter that adds up to three extra rows: one
 * vertical row holding every header view, one holding every footer view, and a last row showing
 * the content view, whose children act as bottom refresh states. getItemCount and getItemViewType
 * place these rows around the data, and onCreateViewHolder builds a holder for each type.
 * onBindViewHolder refills header or footer rows only after their lists were fetched, and passes
 * data positions shifted past the header to bindItemViewHolder. getItemCount also tells no-item
 * listeners when the list becomes empty or filled. Each overridden RecyclerView method logs any
 * Throwable and falls back to a harmless value.
 */
package com.lt.ltviewsx.lt_recyclerview

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lt.ltviewsx.R
import listener.OnItemClickListener
import listener.OnNoItemListener
import java.util.LinkedList

abstract class LtAdapter(view: View?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null view is replaced by an empty View, so the bottom row always has something to show,
     * while the map below stays empty.
     */
    val contentView: View = view ?: View(LtEnvironment.context())
    /**
     * Holds the content view's children keyed by child index; setBottomRefreshState uses each
     * index as a state number.
     */
    private val bottomRefreshViewMap: SparseArray<View> = SparseArray<View>((view as? ViewGroup)?.childCount ?: 0)
    private val headerViews = LinkedList<View>()
    private val footerViews = LinkedList<View>()
    private var headerEnabled = true
    private var footerEnabled = true
    /**
     * -1 marks an adapter built without a view, which turns setBottomRefreshState into a no-op;
     * otherwise state 0, meaning child 0, is taken as the starting state.
     */
    private var bottomRefreshState = if (view == null) -1 else 0
    private var initialized = LtEnvironment.isEnabled
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Set by getFooterViews so the next footer bind re-adds the views from the list.
     */
    private var footerDirty = false
    private var headerDirty = false
    private var noItemShown: Boolean? = null//null，从未使用  true ,false
    private var noItemListeners: MutableList<OnNoItemListener>? = null

    init {
        // The bottom row spans the list's width and wraps its height.
        contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (contentView as? ViewGroup)?.let {
            val childCount = it.childCount
            for (i in 0 until childCount) {
                bottomRefreshViewMap.put(i, it.getChildAt(i))
            }
        }
    }

    /**
     * Called for every view type except the three reserved ones.
     */
    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * Receives a data position with the header row already subtracted; returning TYPE_BOTTOM,
     * TYPE_HEADER or TYPE_FOOTER makes getItemViewType log an error and return 0.
     */
    open fun getLtItemViewType(position: Int): Int {
        return 0
    }

    abstract fun getDataCount(): Int


    override fun getItemCount(): Int {
        try {
            val dataCount = getDataCount()
            // With no data and no enabled, non-empty header or footer, listeners get
            // onNoItemShown once; the flag blocks repeats until content appears.
            if (noItemShown != true && dataCount == 0 &&
                noItemListeners != null &&
                noItemListeners!!.isNotEmpty() &&
                (!headerEnabled || headerViews.isEmpty()) && (!footerEnabled || footerViews.isEmpty())
            ) {
                noItemShown = true
                noItemListeners?.forEach {
                    it.onNoItemShown()
                }
            } else if (noItemShown != false &&
                noItemListeners != null &&
                noItemListeners!!.isNotEmpty()
            ) {
                // Fires onNoItemHidden once when the state was unknown or shown and a header,
                // footer or data row now exists.
                if ((headerEnabled && headerViews.isNotEmpty()) || (footerEnabled && footerViews.isNotEmpty()) || dataCount > 0) {
                    noItemShown = false
                    noItemListeners?.forEach {
                        it.onNoItemHidden()
                    }
                }
            }
            // +1 for the bottom refresh view
            var itemCount = dataCount + 1
            // Each non-empty list adds only one row because all its views share one container; for
            // example 3 data items with headers and footers give 3 + 1 (bottom) + 1 + 1 = 6 rows.
            if (headerViews.isNotEmpty()) {
                itemCount++
            }
            if (footerViews.isNotEmpty()) {
                itemCount++
            }
            return itemCount
        } catch (e: Throwable) {
            LtEnvironment.logger().logError(e)
        }
        return 0
    }


    override fun getItemViewType(position: Int): Int {
        try {
            val itemCount = itemCount
            // With the 6 rows above, position 0 is the header, 4 the footer, 5 the bottom row, and
            // positions 1 to 3 become data positions 0 to 2.
            return if (position == 0 && headerViews.isNotEmpty()) {
                TYPE_HEADER
            } else if (position == itemCount - 2 && footerViews.isNotEmpty()) {
                TYPE_FOOTER
            } else if (position == itemCount - 1) {
                TYPE_BOTTOM
            } else {
                val ltItemViewType = getLtItemViewType(position - if (headerViews.isEmpty()) 0 else 1)
                if (ltItemViewType == TYPE_BOTTOM || ltItemViewType == TYPE_HEADER || ltItemViewType == TYPE_FOOTER) {
                    throw RuntimeException("LtAdapter.getLtItemViewType请使用非 $TYPE_BOTTOM,$TYPE_HEADER,$TYPE_FOOTER 的Type")
                }
                ltItemViewType
            }
        } catch (e: Throwable) {
            LtEnvironment.logger().logError(e)
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            if (holder is HeaderHolder) {
                // The container is rebuilt only after headerDirty is set (getHeaderViews sets it);
                // otherwise the already attached views stay.
                if (headerDirty) {
                    holder.container.removeAllViews()
                    for (view in headerViews) {
                        holder.container.addView(view)
                    }
                    headerDirty = false
                }
                return
            } else if (holder is BottomViewHolder) {
                return
            } else if (holder is FooterHolder) {
                if (footerDirty) {
                    holder.container.removeAllViews()
                    for (view in footerViews) {
                        holder.container.addView(view)
                    }
                    footerDirty = false
                }
                return
            }
            // The listener is attached only once per item view, so recycled views keep it; the
            // data index is worked out at click time from adapterPosition, not from the bound
            // position.
            if (onItemClickListener != null && !holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onItemClickListener?.let { l ->
                            val index = holder.adapterPosition - if (headerViews.isNotEmpty()) 1 else 0
                            // A negative index, as when the holder has no adapter position, is
                            // ignored.
                            if (index >= 0) {
                                l.onItemClick(view, index)
                            }
                        }
                    }
                })
            }
            bindItemViewHolder(holder, position - if (headerViews.isNotEmpty()) 1 else 0)
        } catch (e: Throwable) {
            LtEnvironment.logger().logError(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        try {
            return when (viewType) {
                // Every bottom holder wraps the same contentView instance.
                TYPE_BOTTOM -> BottomViewHolder(contentView)
                TYPE_HEADER -> HeaderHolder(parent.context)
                TYPE_FOOTER -> FooterHolder(parent.context)
                else -> createItemViewHolder(parent, viewType)
            }
        } catch (e: Throwable) {
            LtEnvironment.logger().logError(e)
        }
        // Reached only after an exception, as a blank placeholder holder.
        return BottomViewHolder(View(parent.context))
    }

    /**
     * Listeners are checked only inside getItemCount, so they fire when RecyclerView next asks for
     * the count; returns this for chaining.
     */
    fun addOnNoItemListener(onNoItemListener: OnNoItemListener): LtAdapter {
        if (noItemListeners == null) noItemListeners = ArrayList()
        noItemListeners?.add(onNoItemListener)
        return this
    }

    /**
     * Returns the live list, so changes alter item counts directly; the footer row is rebuilt
     * from it at its next bind.
     */
    fun getFooterViews(): LinkedList<View> {
        footerDirty = true
        return footerViews
    }

    fun isHeaderEnabled(): Boolean {
        return headerEnabled
    }

    fun getHeaderViews(): LinkedList<View> {
        // The caller may change the live list, so the header row is rebuilt at its next bind.
        headerDirty = true
        return headerViews
    }


    fun isFooterEnabled(): Boolean {
        return footerEnabled
    }

    fun setBottomRefreshEnabled(enable: Boolean): LtAdapter {
        // Disabling selects state 1 and enabling selects state 0, so the content view's child 1
        // and child 0 stand for those two states.
        return setBottomRefreshState(if (!enable) 1 else 0)
    }

    /**
     * When not initialized, reports true if the content view has no child 1 or that child is not
     * visible; when initialized, always reports true.
     */
    fun isShowingEmpty(): Boolean {
        return if (!initialized) {
            val emptyView = bottomRefreshViewMap[1]
            emptyView == null || emptyView.visibility != View.VISIBLE
        } else true
    }

    /**
     * Hides the child at the current state index and shows the child at the new one, so moving
     * from 0 to 1 hides child 0 and shows child 1; nothing happens for an adapter built without a
     * view or when the state is unchanged.
     */
    fun setBottomRefreshState(state: Int): LtAdapter {
        if (bottomRefreshState >= 0 && state != bottomRefreshState) {
            bottomRefreshViewMap[bottomRefreshState].visibility = View.GONE
            bottomRefreshViewMap[state].visibility = View.VISIBLE
            bottomRefreshState = state
        }
        return this
    }
    /**
     * Its vertical LinearLayout stacks all header views inside one row.
     */
    private class HeaderHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.VERTICAL
    }) {
        val container: LinearLayout = itemView as LinearLayout
    }

    private class BottomViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class FooterHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.VERTICAL
    }) {
        val container: LinearLayout = itemView as LinearLayout
    }

    companion object {
        /**
         * Reserved type ids for the extra rows; view types from subclasses must avoid them.
         */
        private const val TYPE_BOTTOM = 12345701
        private const val TYPE_HEADER = 12345702
        private const val TYPE_FOOTER = 12345703
        private val refreshViewId = R.id.iv_lt_refresh
    }

}
