/*
 * Runs a goods search screen where the text in the search field, or the field's hint when it is
 * empty, drives a paged coupon query that fills a recycler list. Typing, the search icon and the
 * right-hand text button all lead to doSearch. On the first call doSearch builds the page counter
 * and the adapter, and on later calls it only restarts paging. Each page request reads the field
 * again when it runs, so the doSearch argument only feeds the clipboard check and the history
 * entry. The history is saved on every pause and cleared on close.
 */
package com.lt.zhaoquanshenqi._work.search

import app.goods.bindGoodsItem
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.widget.DebouncedClickListener
import com.lt.ltviewsx.lt_recyclerview.ItemHolder
import com.lt.ltviewsx.lt_recyclerview.LtEnvironment
import com.lt.ltviewsx.lt_recyclerview.SimpleLtAdapter
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.model.GoodBean
import com.lt.zhaoquanshenqi.view.HttpLtRecyclerViewIsObject
import com.lt.zhaoquanshenqi.view.RefreshListener
import app.core.AppContext
import app.runtime.runDelayed
import app.server.DebugConfig
import com.lt.zhaoquanshenqi.app.App
import app.common.CounterFactory
import app.common.DrawGuard
import app.common.KeyboardUtils
import app.common.SearchHistory
import kotlinx.coroutines.launch
import app.ui.getBaseActivityOf
import app.ui.getResourceString
import app.ui.getTextString
import app.ui.reportCallSite
import app.ui.requestWithRetry
import app.ui.setEditTextListeners

class SearchA : BaseActivity() {

    override fun createContentView(savedInstanceState: Bundle?): Int? {
        return R.layout.activity_search
    }


    fun doSearch(query: String) {
        // Scrolling to the top first means a new result set is shown from its start, even when the
        // clipboard check below then returns before any request or history entry.
        findViewById<HttpLtRecyclerViewIsObject>(R.id.rvObj).scrollTo(0, 0)
        // 点击剪贴板搜索时，特殊处理
        if (query == getResourceString(R.string.click_shear_coupon)) return
        // The setup branch runs while the list reports it is not initialized, and later calls take
        // the else branch.
        if (!findViewById<HttpLtRecyclerViewIsObject>(R.id.rvObj).isInitialized()) {
            findViewById<HttpLtRecyclerViewIsObject>(R.id.rvObj).apply {
                // 取页面的协程作用域，取不到时使用应用的作用域
                var scope = getBaseActivityOf().scope
                // Outside debug builds, a missing page scope is reported and then replaced with
                // the application scope.
                if (!DebugConfig.isDebug() && scope == null) {
                    reportCallSite()
                    scope = App.instance.appScope
                }
                val bindScope = scope!!
                // The backing list is emptied before the adapter is bound to it, so the adapter
                // starts with no rows.
                mList.clear()
                pageUtil = CounterFactory.createCounter { page: Int ->
                    bindScope.launch {
                        // The query is read at request time, so pages that load later follow
                        // whatever the field shows then, not the text that started the search.
                        var et = this@SearchA.findViewById<EditText>(R.id.etSearch).getTextString()
                        if (et.isEmpty()) {
                            //输入为空时使用提示文字
                            et =
                                et.ifEmpty { this@SearchA.findViewById<EditText>(R.id.etSearch).hint?.toString() ?: et }
                        }
                        // On failure the handler turns off load-more, closes any wait dialog and
                        // returns false, and the response may then be null.
                        val response = requestWithRetry(
                            AppContext.apiService.goodsQuery_getCoupon(page, et)
                        ) { code, msg, throwable ->
                            setBottomRefreshEnabled(false)
                            getBaseActivityOf().dismissWaitDialog()
                            false
                        }
                        // Load-more is switched off after every response, and setHasMore below
                        // decides whether further pages are offered.
                        setBottomRefreshEnabled(false)

                        DrawGuard {
                            //下拉刷新时，移除数据
                            if (pageUtil.isReached) {
                                mList.clear()
                            }
                            //添加数据到列表中
                            response?.let { mList.addAll(it) }
                            // 查询有下一页（满一页20条）
                            setHasMore(response?.size == 20)
                            // A full page of 20 rows means more may follow, so 20 rows sets
                            // hasMore to true while 13 rows or a null response sets it to false.
                            refreshComplete()
                            // The empty text appears only when the whole list is empty, not when
                            // just this page is.
                            if (mList.isEmpty()) {
                                showEmptyText(getResourceString(R.string.no_data))
                            }
                            httpLoadSuccess?.invoke()
                        }
                    }
                }


                // The refresh listener and the adapter are attached before the first refresh, so
                // the first page has a list to land in.
                setBottomRefreshState(1).setOnRefreshListener(RefreshListener(true, this))
                // 设置数据
                setAdapter(object :
                    SimpleLtAdapter<GoodBean>(
                        mList as ArrayList<GoodBean>,
                        R.layout.item_goods,
                        LtEnvironment.config.createFooterView()
                    ) {
                    override fun bindData(holder: ItemHolder, bean: GoodBean, position: Int) {
                        // Row binding is delegated to bindGoodsItem, which is given the recycler
                        // itself.
                        bindGoodsItem(bean, position, holder, this@apply)
                    }
                })
                // 查询数据
                pageUtil.refresh()
            }
        } else findViewById<HttpLtRecyclerViewIsObject>(R.id.rvObj).run {
            // Repeat searches re-enable load-more, because each response turns it off, and then
            // restart paging from the first page.
            setBottomRefreshEnabled(true)
            pageUtil.refresh()
        }
        // Each search that passes the clipboard check is recorded here, including a hint used as
        // the query.
        history.recordEntry(query)
        KeyboardUtils.hideKeyboard(findViewById<EditText>(R.id.etSearch))
    }

    /**
     * The history is recorded on each search, saved on pause and cleared on close.
     */
    private val history = SearchHistory()
    override fun initViews(savedInstanceState: Bundle?) {
        val hintText = intent.getStringExtra("searchHint")
        // The caller's hint replaces the layout hint only when it is non-empty, and it also serves
        // as the fallback query.
        if (!hintText.isNullOrEmpty()) findViewById<EditText>(R.id.etSearch).hint = hintText

        // The keyboard opens after 500 ms, inside bindLifecycle.
        runDelayed(500L) {
            bindLifecycle {
                KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.etSearch))
            }
        }

        // 关闭
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(object :
            DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                // Emptying the field and reopening the keyboard lets the user type a new query.
                findViewById<EditText>(R.id.etSearch).setText("")
                KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.etSearch))
            }
        })

        //监听正在输入的内容
        setEditTextListeners(findViewById<EditText>(R.id.etSearch), onTextChanged = { et ->
            if (et.isEmpty()) {
                //用户删除到没有文字的时候
                findViewById<EditText>(R.id.etSearch).hint?.toString()?.let {
                    // Each text change searches at once, and deleting to empty searches the hint
                    // if it has any text.
                    if (it.isNotEmpty()) doSearch(it)
                }
            } else doSearch(et)
        })
        //搜索按钮点击
        findViewById<ImageView>(R.id.ivSearch).setOnClickListener(object :
            DebouncedClickListener(500) {

            override fun onDebouncedClick(v: View) {
                // An empty field with an empty hint does nothing, otherwise the text or the hint
                // is searched.
                val et = findViewById<EditText>(R.id.etSearch).getTextString()
                if (et.isEmpty()) {
                    //用户点击别的搜索按钮时
                    findViewById<EditText>(R.id.etSearch).hint?.toString()
                        ?.takeIf { it.isNotEmpty() }?.let {
                            doSearch(it)
                        }
                } else {
                    doSearch(et)
                }
            }
        })
        findViewById<TextView>(R.id.llRight).setOnClickListener(object :
            DebouncedClickListener(500) {

            override fun onDebouncedClick(v: View) {
                // This button behaves the same as the search icon.
                val et = findViewById<EditText>(R.id.etSearch).getTextString()
                if (et.isEmpty()) {
                    //用户点击别的搜索按钮时
                    findViewById<EditText>(R.id.etSearch).hint?.toString()
                        ?.takeIf { it.isNotEmpty() }?.let {
                            doSearch(it)
                        }
                } else {
                    doSearch(et)
                }
            }
        })

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :
            DebouncedClickListener(500) {

            override fun onDebouncedClick(v: View) {
                finish()
            }
        })
    }


    override fun performClose() {
        super.performClose()
        // The history is cleared after the superclass close runs.
        history.clear()
    }

    override fun onPauseExtra() {
        super.onPauseExtra()
        // The history is saved on every pause.
        history.saveHistory()
    }

    private val spanCount = 2

}
