/*
 * Same shape as HttpLtRecyclerView: it forwards the constructors and holds a callback, a paging
 * counter and a list, plus a way to test whether the counter has been assigned.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.util.AttributeSet
import app.common.CounterFactory
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

class HttpLtRecyclerViewIsObject : LTRecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var httpLoadSuccess: (() -> Unit)? = null
    lateinit var pageUtil: CounterFactory.Counter

    /**
     * Lets callers check pageUtil before reading it, since reading an unassigned lateinit property
     * throws.
     */
    fun isInitialized() = ::pageUtil.isInitialized

    var mList = ArrayList<Any>()

}
