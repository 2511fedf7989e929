/*
 * Tests the goods search flow against the local backend. It covers reaching SearchA from home's
 * hot word and paging results 20 at a time. It also covers the no-data row, clearing the field,
 * saving history on pause, and stopping paging after a failed page. calls counts requests to the
 * coupon query endpoint since reset. Each waitFor checks both that count and the list size, so a
 * test moves on only after the expected request has been answered.
 */
package com.lt.zhaoquanshenqi

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.common.PrefsStore
import app.runtime.ActivityStack
import app.server.PageIds
import com.lt.ltviewsx.lt_recyclerview.LtAdapter
import com.lt.zhaoquanshenqi.Harness.idle
import com.lt.zhaoquanshenqi.Harness.texts
import com.lt.zhaoquanshenqi.Harness.waitFor
import com.lt.zhaoquanshenqi._work.home.MainActivity
import com.lt.zhaoquanshenqi._work.search.SearchA
import com.lt.zhaoquanshenqi.view.AutoVerticalScrollTextView
import com.lt.zhaoquanshenqi.view.HttpLtRecyclerViewIsObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** search for goods with coupons (SearchA, rows of item_goods). */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    @Before fun setUp() { BackendServer.reset(); Harness.agreed() }
    @After fun tearDown() { ActivityStack.finishAll() }

    /**
     * A getter, so every read asks the server for its current count.
     */
    private val calls get() = BackendServer.requestCount("goodsQuery/getCoupon")

    @Test
    fun homeHintSearchedWithEmptyFieldPagesTheGoods() {
        val main = Harness.launch(MainActivity::class.java)
        val auto = main.findViewById<AutoVerticalScrollTextView>(R.id.autoTv)
        waitFor("hot word 夏季 on home") { auto.getCurrData() == "夏季" }
        idle(500) // clicks are debounced from clock 0
        main.findViewById<View>(R.id.tvSearch).performClick()
        val search = Harness.next() as SearchA
        assertEquals("夏季", search.findViewById<EditText>(R.id.etSearch).hint.toString())
        search.findViewById<View>(R.id.ivSearch).performClick()
        val rv = search.findViewById<HttpLtRecyclerViewIsObject>(R.id.rvObj)
        // Page one must hold 20 goods and cost exactly one request.
        waitFor("page 1") { calls == 1 && rv.mList.size == 20 }
        idle(100)
        // The first row's texts in order. The title begins with three full-width spaces.
        assertEquals(listOf("　　　夏季纯棉短袖T恤男宽松圆领", "淘宝", "10元", "券后价", "49.9", "马上抢"), texts(rv).take(6))
        // Scrolling to position 20, past page one, triggers the next page, which brings 5 more
        // goods.
        rv.scrollToPosition(20)
        waitFor("page 2") { rv.mList.size == 25 }
        idle(100)
        // 25 goods plus one more adapter row make 26.
        assertEquals(21 + 5, rv.adapter!!.itemCount)
        assertTrue(texts(rv).contains("　　　夏季防晒霜SPF50"))
    }

    @Test
    fun noMatchShowsNoDataCloseClearsAndHistoryIsSavedOnPause() {
        val c = Robolectric.buildActivity(SearchA::class.java).setup()
        val et = c.get().findViewById<EditText>(R.id.etSearch)
        val rv = c.get().findViewById<HttpLtRecyclerViewIsObject>(R.id.rvObj)
        // Setting the text searches without a click. Each of the three changes below costs one
        // request, so calls goes 1, 2, 3.
        et.setText("耳机")
        waitFor("耳机") { calls == 1 && rv.mList.size == 3 }
        et.setText("无此商品")
        waitFor("no match") { calls == 2 && rv.mList.isEmpty() }
        idle(100)
        // An unmatched word empties the list and leaves the single 暂无数据 row.
        assertEquals(listOf("暂无数据"), texts(rv))
        et.setText("耳机")
        waitFor("耳机 again") { calls == 3 && rv.mList.size == 3 }
        idle(500) // clicks are debounced from clock 0
        c.get().findViewById<View>(R.id.ivClose).performClick()
        assertEquals("", et.text.toString())
        c.pause()
        // History is written on pause as a JSON array. The repeated 耳机 appears once, at the front.
        assertEquals("[\"耳机\",\"无此商品\"]", PrefsStore.getString(PageIds.search_history_id))
    }

    /** A failed next page: bottom refresh off (its text shows), no wait dialog, the service-busy toast, no more paging. */
    @Test
    fun failedPageStopsPagingAndHidesLoading() {
        val a = Robolectric.buildActivity(SearchA::class.java).setup().get()
        val rv = a.findViewById<HttpLtRecyclerViewIsObject>(R.id.rvObj)
        a.findViewById<EditText>(R.id.etSearch).setText("夏季")
        waitFor("page 1") { rv.mList.size == 20 }
        // Keeps the port so the server can be restarted on the same address.
        val port = BackendServer.port()
        BackendServer.stop()
        try {
            rv.scrollToPosition(20)
            waitFor("toast") { Harness.toast() == a.getString(R.string.service_busy) }
            val bottom = (rv.adapter as LtAdapter).contentView as ViewGroup
            assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { bottom.getChildAt(it).visibility })
            assertNull(Harness.dialog())
            BackendServer.start(port)
            // The failed request never reached the stopped server, so calls stays at 1 only if
            // scrolling again after the restart does not page. The list also stays at 20.
            rv.scrollToPosition(0); idle(100); rv.scrollToPosition(20); idle(1000)
            assertEquals(1, calls)
            assertEquals(20, rv.mList.size)
        } finally {
            BackendServer.start(port)
        }
    }
}
