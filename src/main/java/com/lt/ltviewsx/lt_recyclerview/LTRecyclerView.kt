/*
 * Watches scroll and touch events to start a page load or a refresh through OnRefreshListener. The
 * loading flag gates both: it is set when either starts and cleared only by refreshComplete.
 * hasMore is set from outside and decides whether reaching the end may load more. The bottom-view
 * setters reach the adapter only when it is an LtAdapter and do nothing otherwise.
 */
package com.lt.ltviewsx.lt_recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView for an LtAdapter: pulling down at the top asks its listener to refresh, and
 * reaching the bottom view while more rows are expected asks it for the next page. Both wait
 * for refreshComplete before asking again.
 */
open class LTRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnRefreshListener {
        /** Pulled down at the top: load from the first page. */
        fun onRefresh()

        /** The bottom view came into sight while more rows are expected: load the next page. */
        fun onLoadMore()
    }

    private var onRefreshListener: OnRefreshListener? = null
    private var hasMore = false
    private var loading = false
    private var downY = -1f

    init {
        // onScrolled needs a LinearLayoutManager to find the last visible row; with any other
        // kind, load more never triggers.
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    }

    private val ltAdapter get() = adapter as? LtAdapter

    fun setOnRefreshListener(listener: OnRefreshListener): LTRecyclerView {
        onRefreshListener = listener
        return this
    }

    /** 0 shows the loading spinner of the bottom view, 1 its text. */
    fun setBottomRefreshState(state: Int): LTRecyclerView {
        ltAdapter?.setBottomRefreshState(state)
        return this
    }

    fun setBottomRefreshEnabled(enable: Boolean): LTRecyclerView {
        ltAdapter?.setBottomRefreshEnabled(enable)
        return this
    }

    fun setHasMore(hasMore: Boolean): LTRecyclerView {
        this.hasMore = hasMore
        return this
    }

    /** Ends a refresh or page load: the rows are redrawn from the list and the next load may start. */
    fun refreshComplete() {
        loading = false
        adapter?.notifyDataSetChanged()
    }

    /** Sets the text of the bottom view (shown while bottom refresh is off). */
    fun showEmptyText(text: CharSequence) {
        ((ltAdapter?.contentView as? ViewGroup)?.getChildAt(1) as? TextView)?.text = text
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val lm = layoutManager as? LinearLayoutManager ?: return
        val count = adapter?.itemCount ?: return
        // Fires when the last adapter row is visible. loading blocks repeat triggers while that
        // page is on its way.
        if (hasMore && !loading && lm.findLastVisibleItemPosition() == count - 1) {
            loading = true
            setBottomRefreshEnabled(true)
            // Posted so the listener runs after this scroll callback, since RecyclerView refuses
            // adapter changes during layout.
            post { onRefreshListener?.onLoadMore() }
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            // A pull only counts from the top: if the list can still scroll up, downY becomes -1
            // and the release is ignored.
            MotionEvent.ACTION_DOWN -> downY = if (canScrollVertically(-1)) -1f else e.y
            MotionEvent.ACTION_UP -> {
                // The release must land more than a fifth of the view's height below the press,
                // for example over 200 px on a 1000 px list, using integer division.
                if (downY >= 0 && e.y - downY > height / 5 && !loading && onRefreshListener != null) {
                    loading = true
                    onRefreshListener?.onRefresh()
                }
                downY = -1f
            }
        }
        return super.onTouchEvent(e)
    }
}
