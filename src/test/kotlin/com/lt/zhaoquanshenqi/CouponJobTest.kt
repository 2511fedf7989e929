/*
 * Exercises the take and share coupon buttons on the goods detail screen, and the take button on a
 * search list row. The tests build GoodBean values from the server's goods data and launch
 * GoodsInfoA with the bean as an extra. Each test idles past the click debounce, clicks, and then
 * waits on the clipboard, the toast, the server's per-title counter or the started activities. The
 * counter rises with each share or take click, which shows that a click reached the backend.
 */
package com.lt.zhaoquanshenqi

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.EditText
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi._work.goods.GoodsInfoA
import com.lt.zhaoquanshenqi._work.search.SearchA
import com.lt.zhaoquanshenqi.activity.WebViewActivity
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.model.GoodBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** take or share a coupon (GoodsInfoA's 领券/分享, a list row's tvGoodsToSnapUp -> shareCoupon). */
@RunWith(RobolectricTestRunner::class)
class CouponJobTest {
    @Before fun setUp() { BackendServer.reset(); Harness.agreed() }
    @After fun tearDown() { ActivityStack.finishAll() }

    @Test
    fun shareAndTakeTaobaoCouponOnDetail() {
        // Goods 10001 is the type used here for share codes and the shop app; otherBranches covers
        // types 2 and 3.
        val bean = bean("10001")
        val a = Harness.launch(GoodsInfoA::class.java, Intent(Harness.app, GoodsInfoA::class.java).putExtra("bean", bean))
        Harness.idle(500) // clicks within 500 ms of the clock's start are debounced
        a.findViewById<View>(R.id.tvShearCoupon).performClick()
        // The coupon URL is prefixed with https: before the server turns it into a share code, so
        // the bean's value is held without a scheme.
        val code = BackendServer.shareCode("https:" + bean.couponShareUrl)
        // The expected clipboard text has three lines: the title, then the old and new prices,
        // then the share code inside a fixed sentence.
        val text = "${bean.title}\n[在售价]${bean.oldMoney}--[券后价]${bean.newMoney}\n复制这条信息,$code,到[手机淘宝]即可查看"
        Harness.waitFor("share code") { clip() == text }
        assertEquals(text, BaseActivity.clipboardText)
        assertEquals("已复制优惠券链接(口令)到剪切板,快去分享吧!", Harness.toast())
        // One counter call for the share click.
        assertEquals(1, BackendServer.goodsCount(bean.title))
        // 600 ms gives the wait dialog time to close before the check that no dialog remains.
        Harness.idle(600)
        assertNull(Harness.dialog()) // the wait dialog closed
        installShopApp()
        a.findViewById<View>(R.id.tvGetCoupon).performClick()
        // Taking the coupon raises the counter to 2 and must start an activity in the shop
        // package; started() drops intents for other packages, so the wait keeps draining until
        // the shop intent arrives.
        Harness.waitFor("shop app") { BackendServer.goodsCount(bean.title) == 2 && started() != null }
    }

    @Test
    fun listRowTakesJdCouponInWebView() {
        val a = Harness.launch(SearchA::class.java)
        a.findViewById<EditText>(R.id.etSearch).setText("阔腿裤")
        // Setting the search text alone starts the query; the wait ends once a row's take button
        // is laid out.
        Harness.waitFor("list") { a.findViewById<View>(R.id.tvGoodsToSnapUp) != null }
        // Clicks are debounced from the clock's start, as in the detail tests.
        Harness.idle(500)
        a.findViewById<View>(R.id.tvGoodsToSnapUp).performClick()
        val web = Harness.next()!!
        assertEquals(WebViewActivity::class.java, web.javaClass)
        // The first search row is goods 10002, and its coupon URL is passed unchanged to the web
        // screen together with a fixed title.
        assertEquals(bean("10002").couponShareUrl, web.intent.getStringExtra("url"))
        assertEquals("京东领券", web.intent.getStringExtra("title"))
    }

    @Test
    fun otherBranches() {
        // type 1 taken without the shop app installed
        detail("10001", R.id.tvGetCoupon)
        Harness.waitFor("install toast") { Harness.toast() == "请安装淘宝APP" }
        // type 2 shared: the coupon URL is copied
        detail("10002", R.id.tvShearCoupon)
        // For type 2, the share button copies the raw coupon URL rather than a share code.
        Harness.waitFor("copied url") { clip() == bean("10002").couponShareUrl }
        assertEquals("已复制优惠券链接(口令)到剪切板,快去分享吧!", Harness.toast())
        // type 3: only the counter call
        detail("10003", R.id.tvGetCoupon)
        Harness.waitFor("count") { BackendServer.goodsCount(bean("10003").title) == 1 }
        // The clipboard still holds the type 2 URL, which proves that the type 3 click copied
        // nothing.
        assertEquals(bean("10002").couponShareUrl, clip())
        assertNull(shadowOf(Harness.app).nextStartedActivity)
        Harness.idle(10000) // the delayed full-screen video loads run (the ad stand-in serves none)
    }

    /**
     * Opens a new detail screen for one goods id and clicks one button after the debounce; earlier
     * screens stay open until tearDown finishes them all.
     */
    private fun detail(id: String, button: Int) {
        val a = Harness.launch(GoodsInfoA::class.java, Intent(Harness.app, GoodsInfoA::class.java).putExtra("bean", bean(id)))
        Harness.idle(500)
        a.findViewById<View>(button).performClick()
    }

    /**
     * Builds a GoodBean from the server's goods map in constructor order. It throws if the id is
     * absent. type and commission go through Number, so any boxed numeric type in the map is
     * accepted.
     */
    private fun bean(id: String): GoodBean = BackendServer.goods().first { it["id"] == id }.let {
        @Suppress("UNCHECKED_CAST")
        GoodBean(id, (it["type"] as Number).toInt(), it["photoUrl"] as String, it["photoUrls"] as List<String>,
            it["title"] as String, it["oldMoney"] as String, it["newMoney"] as String, it["couponMoney"] as String,
            it["couponShareUrl"] as String, (it["commission"] as Number).toInt())
    }

    private fun clip() = (Harness.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * Consumes one started intent and returns it only when it targets the shop package.
     */
    private fun started(): Intent? = shadowOf(Harness.app).nextStartedActivity?.takeIf { it.`package` == SHOP }

    private fun installShopApp() = shadowOf(Harness.app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(SHOP),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = SHOP; name = "$SHOP.Main" } })

    companion object { const val SHOP = "com.taobao.taobao" }
}
