/*
 * Tests the home screen, MainActivity: the first-run guide dialog, the rolling hot-goods hints in
 * the search bar, the entry buttons, double back to exit, restart on a reCreate2 intent, and
 * recovery after a failed hot-goods request. home builds and resumes a fresh MainActivity and
 * idles past the click debounce. The helpers read which drawable resource each guide page and
 * indicator dot was created from, and which activity was started last.
 */
package com.lt.zhaoquanshenqi

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.PrefsStore
import app.runtime.ActivityStack
import app.server.DebugConfig
import app.server.PageIds
import com.lt.zhaoquanshenqi._work.coupon.BigCouponA
import com.lt.zhaoquanshenqi._work.setting.HelpA
import com.lt.zhaoquanshenqi._work.home.MainActivity
import com.lt.zhaoquanshenqi._work.setting.SettingsA
import com.lt.zhaoquanshenqi.activity.LaunchActivity
import com.lt.zhaoquanshenqi.view.AutoVerticalScrollTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeJobTest {
    @Before fun setUp() { BackendServer.reset(); BackendServer.setOfferedVersion(28); Harness.agreed() }
    @After fun tearDown() { ActivityStack.finishAll() }

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().also { Harness.idle(500) }
    private fun started() = shadowOf(Harness.app).nextStartedActivity?.component?.className
    private fun shown(v: View) = Harness.views(v).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Maps each indicator dot, in position order, to the resource it was created from, so the dot
     * for the current page can be told by its resource.
     */
    private fun indicators(root: View) = root.findViewById<LinearLayout>(R.id.llIndicator).let { l ->
        (0 until l.childCount).map { shadowOf((l.getChildAt(it) as ImageView).drawable).createdFromResId } }
    /**
     * Lists only pages the pager has built; with neighbouring pages kept, two pages exist at item
     * 0 and three at item 1.
     */
    private fun pages(vp: ViewPager) = Harness.views(vp).filterIsInstance<ImageView>().map { shadowOf(it.drawable).createdFromResId }

    @Test fun guideShowsOnceAndSkipClosesIt() {
        Harness.agreed(guideSeen = false)
        home()
        val d = Harness.dialog()!!
        // The adapter has four pages, but only the first two are built at item 0.
        assertEquals(4, d.findViewById<ViewPager>(R.id.vp).adapter!!.count)
        assertEquals(listOf(R.mipmap.__9, R.mipmap.__17), pages(d.findViewById(R.id.vp)))
        // Three dots serve four pages; the first dot's distinct resource marks the current page.
        assertEquals(listOf(R.mipmap.___4, R.mipmap.___4___, R.mipmap.___4___), indicators(d.window!!.decorView))
        d.findViewById<View>(R.id.tvBreak).performClick()
        Harness.idle(500)
        assertNull(Harness.dialog())
        home()
        // A second home screen shows no guide, because skipping stored the guide as seen.
        assertNull(Harness.dialog())
    }

    @Test fun guideTapTurnsPageAndLastPageClosesIt() {
        Harness.agreed(guideSeen = false)
        home()
        val d = Harness.dialog()!!
        val vp = d.findViewById<ViewPager>(R.id.vp)
        // A down and an up at the same point and time form a tap, which turns the page.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            vp.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, 10f, 0))
        Harness.idle(1000)
        assertEquals(1, vp.currentItem)
        assertEquals(listOf(R.mipmap.__9, R.mipmap.__17, R.mipmap.__15), pages(vp))
        assertEquals(listOf(R.mipmap.___4___, R.mipmap.___4, R.mipmap.___4___), indicators(d.window!!.decorView))
        // Turning a page alone doesn't store the guide as seen.
        assertFalse(PrefsStore.getBoolean(PageIds.guideKey()))
        // Reaching the fourth page, index 3, which has no dot, closes the dialog and stores the
        // flag.
        vp.setCurrentItem(3, false)
        Harness.idle(1000)
        assertNull(Harness.dialog())
        assertTrue(PrefsStore.getBoolean(PageIds.guideKey()))
    }

    @Test fun hotGoodsHintsRollInTheSearchBar() {
        val a = home().get()
        val auto = a.findViewById<AutoVerticalScrollTextView>(R.id.autoTv)
        Harness.waitFor("hot goods") { auto.currDatas.isNotEmpty() }
        // Hints step at most every 3500 ms: one hint shows after 1000 ms, and the next after a
        // further 3500 ms.
        Harness.idle(1000)
        assertTrue(shown(auto).toString(), "夏季" in shown(auto))
        Harness.idle(3500)
        assertTrue(shown(auto).toString(), "耳机" in shown(auto))
    }

    /** New hints restart the roll from their first entry, one step at a time, also for a single entry. */
    @Test fun newHintsRestartTheRoll() {
        val auto = home().get().findViewById<AutoVerticalScrollTextView>(R.id.autoTv)
        Harness.waitFor("hot goods") { auto.currDatas.isNotEmpty() }
        Harness.idle(1000)
        // setData shows its first entry within 100 ms and the second entry after one 3500 ms step.
        auto.setData(listOf("甲", "乙", "丙"))
        Harness.idle(100)
        assertEquals("甲", auto.getCurrData())
        Harness.idle(3500) // one step of home's hints
        assertEquals("乙", auto.getCurrData())
        // Two single-entry lists in a row must still show the latest one, so a one-entry list
        // doesn't stall the roll.
        auto.setData(listOf("丁"))
        Harness.idle(1000)
        auto.setData(listOf("戊"))
        Harness.idle(1000)
        assertTrue(shown(auto).toString(), "戊" in shown(auto))
    }

    @Test fun recommendationsOffShowFixedHint() {
        // With recommendations off, no hot-goods request is made and the fixed hint stays.
        PrefsStore.putBoolean(PageIds.recommendSettingKey(), false)
        val a = home().get()
        Harness.idle(1000)
        assertEquals(a.getString(R.string.click_shear_coupon), a.findViewById<AutoVerticalScrollTextView>(R.id.autoTv).getCurrData())
        assertEquals(0, BackendServer.requestCount("goodsQuery/queryHotGoods"))
    }

    @Test fun entriesOpenTheirScreens() {
        val a = home().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        // Exactly one entry row is shown.
        assertEquals(listOf(a.getString(R.string.BigCoupon)), shown(rv))
        rv.getChildAt(0).performClick()
        assertEquals(BigCouponA::class.java.name, started())
        a.findViewById<View>(R.id.ivSettings).performClick()
        assertEquals(SettingsA::class.java.name, started())
        a.findViewById<View>(R.id.ivHelp).performClick()
        assertEquals(HelpA::class.java.name, started())
        assertEquals(View.GONE, a.findViewById<View>(R.id.ivScan).visibility)
        a.findViewById<View>(R.id.tvTitle).performClick()
        assertNull(Harness.dialog())
        DebugConfig.isDebug = true
        // The 1000 ms idle clears the click debounce left by the previous title tap, so the second
        // tap opens the debug dialog.
        Harness.idle(1000)
        a.findViewById<View>(R.id.tvTitle).performClick()
        Harness.idle(100)
        assertTrue(Harness.dialog() != null)
    }

    @Test fun backTwiceLeavesTheApp() {
        val c = home()
        c.get().onBackPressed()
        Harness.idle(100)
        // The first back press only shows the press-again toast.
        assertEquals(c.get().getString(R.string.double_click_finish_app), Harness.toast())
        assertFalse(c.get().isFinishing)
        c.get().onBackPressed()
        // The second back press starts an intent carrying appExit; delivering it back through
        // newIntent finishes home.
        val exit = shadowOf(Harness.app).nextStartedActivity
        assertTrue(exit.getBooleanExtra("appExit", false))
        c.newIntent(exit)
        assertTrue(c.get().isFinishing)
    }

    @Test fun reCreate2RestartsFromLaunch() {
        val c = home()
        // An intent carrying reCreate2 finishes home and starts LaunchActivity.
        c.newIntent(Intent().putExtra("reCreate2", true))
        assertTrue(c.get().isFinishing)
        assertEquals(LaunchActivity::class.java.name, started())
    }

    /** A failed hot goods request leaves the placeholder; the next resume asks again and the hints come. */
    @Test fun failedHotGoodsLeaveTheCurrentText() {
        // The port is kept so the server restarts on the same address that is stored in prefs.
        val port = BackendServer.port()
        BackendServer.stop()
        try {
            val c = Robolectric.buildActivity(MainActivity::class.java).setup()
            val auto = c.get().findViewById<AutoVerticalScrollTextView>(R.id.autoTv)
            Harness.waitFor("toast") { Harness.toast() == c.get().getString(R.string.service_busy) }
            // Even after a full hint step, the fixed hint remains because the failed request set
            // no data.
            Harness.idle(3500)
            assertEquals(c.get().getString(R.string.click_shear_coupon), auto.getCurrData())
            BackendServer.start(port)
            // Resuming after the restart requests the hot goods again.
            c.pause().resume()
            Harness.waitFor("hot goods") { auto.currDatas.isNotEmpty() }
        } finally {
            // Restarts on the same port even when an assertion failed, so later tests keep a
            // reachable stored address.
            BackendServer.start(port)
        }
    }
}
