/*
 * Loads a paged goods list from the big-coupon API into a recycler view and reloads it on refresh.
 * The view's mList is the one shared store: the page counter's callback fills it from a coroutine,
 * and the adapter reads the same list to bind each row. Setup order matters. The list is cleared,
 * then the counter, refresh listener and adapter are wired, and only then does the first refresh
 * start the initial request.
 */
package com.lt.zhaoquanshenqi._work.coupon

import android.os.Bundle
import android.widget.TextView
import app.common.CounterFactory
import app.common.DrawGuard
import app.core.AppContext
import app.goods.bindGoodsItem
import app.server.DebugConfig
import app.ui.getBaseActivityOf
import app.ui.getResourceString
import app.ui.reportCallSite
import app.ui.requestWithRetry
import com.lt.ltviewsx.lt_recyclerview.ItemHolder
import com.lt.ltviewsx.lt_recyclerview.LtEnvironment
import com.lt.ltviewsx.lt_recyclerview.SimpleLtAdapter
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.app.App
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.model.GoodBean
import com.lt.zhaoquanshenqi.view.HttpLtRecyclerViewIsObject
import com.lt.zhaoquanshenqi.view.RefreshListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BigCouponA : BaseActivity() {
    override fun createContentView(savedInstanceState: Bundle?): Int? {
        return R.layout.a_big_coupon
    }

    override fun initViews(bundle: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "大额券"

        showWaitDialog()


        val rv = findViewById<HttpLtRecyclerViewIsObject>(R.id.rv)
        val layoutId = R.layout.item_goods
        val scope = rv.getBaseActivityOf().scope
        // Outside debug builds a missing activity scope falls back to the app-wide scope
        val finalScope: CoroutineScope
        if (!DebugConfig.isDebug() && scope == null) {
            reportCallSite()
            finalScope = App.instance.appScope
        } else {
            // Reached when a scope exists, or in debug builds, where a null scope throws here
            // instead of falling back.
            finalScope = scope!!
        }

        // Emptied before the adapter is built, because the adapter renders this same list.
        rv.mList.clear()

        rv.pageUtil = CounterFactory.createCounter { page ->
            finalScope.launch {
                val request = AppContext.apiService.goodsQueryJD_getBigCoupon(page)

                // On failure the callback stops bottom loading, closes the wait dialog and returns
                // false, and the result checked below may then be null.
                val list =
                    requestWithRetry(request) { _, _, _ ->
                        rv.setBottomRefreshEnabled(false)
                        rv.getBaseActivityOf().dismissWaitDialog()
                        false
                    }

                rv.setBottomRefreshEnabled(false)
                DrawGuard {
                    if (rv.pageUtil.isReached) {
                        rv.mList.clear()
                    }
                    dismissWaitDialog()
                    if (list != null) {
                        rv.mList.addAll(list)
                    }

                    // More pages are assumed only when exactly 20 items arrived: 20 keeps paging
                    // on, while 13 items or a null result stops it.
                    rv.setHasMore(list != null && list.size == 20)

                    rv.refreshComplete()

                    // The empty text appears only when no rows remain after merging, so a failed
                    // later page leaves the rows already shown.
                    if (rv.mList.isEmpty()) {
                        rv.showEmptyText(getResourceString(R.string.no_data))
                    }
                    rv.httpLoadSuccess?.invoke()

                }
            }
        }

        rv.setBottomRefreshState(1)
            .setOnRefreshListener(RefreshListener(true, rv))

        // Backed by rv.mList itself, so rows added in the loader appear without handing the
        // adapter a new list.
        rv.adapter = object :
            SimpleLtAdapter<GoodBean>(rv.mList as ArrayList<GoodBean>, layoutId, LtEnvironment.emptyView.create()) {
            override fun bindData(holder: ItemHolder, item: GoodBean, position: Int) {
                bindGoodsItem(
                    item, position, holder,
                    this@BigCouponA.findViewById<HttpLtRecyclerViewIsObject>(R.id.rv)
                )
            }
        }

        // Starts the counter's first load only once the listener and adapter exist.
        rv.pageUtil.refresh()


    }


}
