/*
 * Turns LTRecyclerView's refresh and load-more requests into calls on the list's page counter.
 */
package com.lt.zhaoquanshenqi.view

import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

/**
 * Paging of a list by its page counter: pull-to-refresh starts again from the first page, and
 * reaching the bottom loads the next page when loadMore is on.
 */
class RefreshListener(private val loadMore: Boolean, private val rv: HttpLtRecyclerViewIsObject) : LTRecyclerView.OnRefreshListener {

    override fun onRefresh() {
        rv.pageUtil.refresh()
    }

    override fun onLoadMore() {
        // With loadMore off nothing is requested, and the view still waits for refreshComplete
        // before asking again.
        if (loadMore) rv.pageUtil.increment()
    }
}
