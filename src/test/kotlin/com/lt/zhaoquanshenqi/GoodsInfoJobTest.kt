/*
 * Checks the goods detail screen when it is opened from a list row, with a bean of an unlisted
 * type, and with no bean at all. The first test loads BigCouponA's first page from the server and
 * taps row 0. It then has Harness.next create the started GoodsInfoA, as the system would, and
 * reads the screen's texts, the price strike-through, the image pager and the back control.
 */
package com.lt.zhaoquanshenqi

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi.Harness.idle
import com.lt.zhaoquanshenqi.Harness.texts
import com.lt.zhaoquanshenqi.Harness.views
import com.lt.zhaoquanshenqi.Harness.waitFor
import com.lt.zhaoquanshenqi._work.coupon.BigCouponA
import com.lt.zhaoquanshenqi._work.goods.GoodsInfoA
import com.lt.zhaoquanshenqi.model.GoodBean
import com.lt.zhaoquanshenqi.view.HttpLtRecyclerViewIsObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** the goods detail screen (GoodsInfoA). */
@RunWith(RobolectricTestRunner::class)
class GoodsInfoJobTest {
    @Before fun setUp() { BackendServer.reset(); Harness.agreed() }
    @After fun tearDown() { ActivityStack.finishAll() }

    @Test
    fun goodsRowOpensItsDetail() {
        val list = Harness.launch(BigCouponA::class.java)
        val rv = list.findViewById<HttpLtRecyclerViewIsObject>(R.id.rv)
        // Page 1 holds 20 rows, and waiting for all of them ensures row 0 is bound before the
        // click.
        waitFor("page 1") { rv.mList.size == 20 }
        idle(500) // clicks are debounced from clock 0
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val a = Harness.next() as GoodsInfoA
        idle(100)
        // take(9) limits the check to the top of the screen in view-tree order, where the coupon
        // price and its label appear twice.
        assertEquals(listOf("券后价", "189", "259", "70元", "京东", "头戴式耳机电竞游戏", "减 70 元", "券后价", "189"),
            texts(a.window.decorView).take(9))
        // The old price is struck through by a paint flag rather than by text.
        assertTrue(a.findViewById<TextView>(R.id.tvOldMoney).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // Exactly one ViewPager lies inside siv, and its adapter has three pages.
        val pager = views(a.findViewById(R.id.siv)).filterIsInstance<ViewPager>().single()
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 1; idle(100)
        // The tapped image must open the picture preview at position 1, the page moved to just
        // before.
        views(pager).filterIsInstance<ImageView>()[1].performClick()
        val preview = shadowOf(Harness.app).nextStartedActivity
        assertEquals("PictureSelectorTransparentActivity", preview.component!!.shortClassName.substringAfterLast('.'))
        assertEquals(1, preview.getIntExtra("com.luck.picture.lib.current_preview_position", -1))
        a.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun otherTypeHidesTheChannelLabel() {
        // Type 7 has no channel label; the empty photo URLs still let the screen open.
        val bean = GoodBean("9", 7, "", listOf(""), "其他", "2", "1", "1", "", 0)
        val a = Harness.launch(GoodsInfoA::class.java, Intent(Harness.app, GoodsInfoA::class.java).putExtra("bean", bean))
        assertFalse(a.findViewById<View>(R.id.tvChannel).isShown)
        assertTrue(texts(a.window.decorView).contains("其他"))
    }

    @Test
    fun noBeanToastsAndClosesAfterASecond() {
        val a = Harness.launch(GoodsInfoA::class.java)
        assertEquals("获取商品信息失败", Harness.toast())
        // The close is delayed by about a second: the screen is still open at 900 ms and finishing
        // by 1100 ms.
        idle(900)
        assertFalse(a.isFinishing)
        idle(200)
        assertTrue(a.isFinishing)
    }
}
