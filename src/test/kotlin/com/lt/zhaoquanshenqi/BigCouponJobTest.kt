/*
 * Robolectric tests of the big-coupon list: paging as it scrolls, pull-to-refresh starting over,
 * and the empty answer, with BackendServer counting the requests.
 */
package com.lt.zhaoquanshenqi

import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi.Harness.idle
import com.lt.zhaoquanshenqi.Harness.texts
import com.lt.zhaoquanshenqi.Harness.waitFor
import com.lt.zhaoquanshenqi._work.coupon.BigCouponA
import com.lt.zhaoquanshenqi._work.home.MainActivity
import com.lt.zhaoquanshenqi.view.HttpLtRecyclerViewIsObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** the big-coupon list (BigCouponA). */
@RunWith(RobolectricTestRunner::class)
class BigCouponJobTest {
    @Before fun setUp() { BackendServer.reset(); BackendServer.setOfferedVersion(0); Harness.agreed() }
    @After fun tearDown() { ActivityStack.finishAll() }

    /**
     * The release sits dy below a press at the top. With dy set to the view's height, it passes
     * LTRecyclerView's fifth-of-height threshold.
     */
    private fun pull(rv: RecyclerView, dy: Float) {
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, dy, 0))
    }

    @Test
    fun homeGridOpensBigCouponsPageByPageAndRefreshRestarts() {
        val main = Harness.launch(MainActivity::class.java)
        idle(500) // clicks are debounced from clock 0
        main.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val a = Harness.next() as BigCouponA
        val rv = a.findViewById<HttpLtRecyclerViewIsObject>(R.id.rv)
        waitFor("page 1") { rv.mList.size == 20 }
        idle(300)
        assertNull(Harness.dialog())
        assertEquals(listOf("大额券", "　　　头戴式耳机电竞游戏", "京东", "70元"), texts(a.window.decorView).take(4))
        // Scrolling past the 20 rows brings the list's end into sight, so onScrolled asks for page
        // 2.
        rv.scrollToPosition(20)
        waitFor("page 2") { rv.mList.size == 40 }
        idle(100)
        rv.scrollToPosition(40)
        // A third page of 5 rows gives 45 rows in all.
        waitFor("page 3") { rv.mList.size == 45 }
        idle(100)
        // The list is scrolled back to the top first, because a pull only counts when the list
        // cannot scroll up.
        rv.scrollToPosition(0); idle(100)
        pull(rv, rv.height.toFloat())
        // Four requests: three pages plus the refresh, which replaces the list with page 1's 20
        // rows.
        waitFor("refresh") { BackendServer.requestCount("goodsQueryJD/getBigCoupon") == 4 && rv.mList.size == 20 }
    }

    @Test
    fun noBigCouponsShowsNoData() {
        BackendServer.setBigCouponEmpty(true)
        val rv = Harness.launch(BigCouponA::class.java).findViewById<HttpLtRecyclerViewIsObject>(R.id.rv)
        // Waits for the single request; after that, the bottom view shows only the no-data text.
        waitFor("answer") { BackendServer.requestCount("goodsQueryJD/getBigCoupon") == 1 }
        idle(300)
        assertEquals(listOf("暂无数据"), texts(rv))
        assertNull(Harness.dialog())
    }
}
