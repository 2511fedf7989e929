/*
 * Checks that text on the clipboard is picked up when MainActivity resumes and is turned into a
 * goods dialog or a toast. Each test writes the clipboard, pauses and resumes the one MainActivity
 * built in setUp, and then drives the main looper until the expected dialog or toast appears. The
 * coupon test follows the dialog's take button to the copied share code and the started shop app.
 * It then checks that a later resume raises no new dialog.
 */
package com.lt.zhaoquanshenqi

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi._work.home.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** a copied goods link offers its coupon (BaseActivity's clipboard check, dialog_clip, CouponClickListener). */
@RunWith(RobolectricTestRunner::class)
class ClipLinkJobTest {
    /**
     * A getter, so each use asks the current test's application for the clipboard service.
     */
    private val clipboard get() = Harness.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    private lateinit var main: ActivityController<MainActivity>

    @Before fun setUp() {
        // Order matters: reset clears the server's recorded requests, and agreed stores the server
        // address and accepted terms before MainActivity reads them during setup.
        BackendServer.reset(); BackendServer.setOfferedVersion(28); Harness.agreed()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    @After fun tearDown() { ActivityStack.finishAll() }

    @Test
    fun copiedLinkOffersItsCoupon() {
        val link = BackendServer.goodsLink("10001")
        val title = BackendServer.goods().first { it["id"] == "10001" }["title"] as String
        // The wait ends only on a shown dialog that contains this goods title, so an unrelated
        // dialog doesn't end it early; the !! then fails the test if no dialog is showing.
        val dialog = resumeWith("看看这个 $link 好价") { Harness.dialog()?.let { title in texts(it) } == true }!!
        assertTrue(texts(dialog).containsAll(listOf("10元", "¥49.9", "59.9", "立即领券")))
        // The launcher entry is registered only now, after the dialog is open, so the take button
        // finds the shop app installed.
        installShopApp()
        dialog.window!!.decorView.findViewById<View>(R.id.tvGet).performClick()
        Harness.waitFor("share code") { clip() == BackendServer.shareCode(link) }
        Harness.waitFor("shop app") { shadowOf(Harness.app).nextStartedActivity?.`package` == SHOP }
        assertTrue(!dialog.isShowing)
        // Counts every dialog shown so far, after this one has closed. An equal count after
        // another resume proves that the clipboard, which now holds the share code, raises no new
        // dialog.
        val shown = ShadowDialog.getShownDialogs().size
        main.pause().resume()
        Harness.idle(2000)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun shortLinkWithoutCouponAndNoResult() {
        // a short link is resolved first; a goods without a coupon reads as a plain goods notice
        val d = resumeWith("https://m.tb.cn/h.827a9e87") { Harness.dialog()?.let { "检测到商品" in texts(it) } == true }!!
        assertTrue(texts(d).containsAll(listOf("笔记本电脑支架铝合金", "查看商品")))
        assertTrue(d.window!!.decorView.findViewById<View>(R.id.tvCoupon).visibility == View.INVISIBLE)
        // Exactly one request to the short-link endpoint shows that the short link was resolved
        // once before the goods lookup.
        assertEquals(1, BackendServer.requestCount("goodsQuery/get301Url"))
        d.dismiss()
        // An unknown goods id shows no dialog, so the wait can end only on the no-result toast.
        resumeWith("看看这个 ${BackendServer.goodsLink("99999")} 好价") { Harness.toast() == "检测到链接,查询无结果" }
    }

    /** A link that ends the text with one mark after it is cut before that mark. */
    @Test
    fun linkAtTheEndIsCutBeforeTheLastMark() {
        val link = BackendServer.goodsLink("10001")
        resumeWith("看看这个 $link!") { Harness.dialog()?.let { "立即领券" in texts(it) } == true }
    }

    /** Puts text on the clipboard, resumes MainActivity and waits for what it shows. */
    private fun resumeWith(text: String, shown: () -> Boolean): android.app.Dialog? {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        main.pause().resume()
        // Runs main-looper work due within 1500 ms of the resume before polling starts; waitFor
        // then keeps pumping the looper while network answers arrive.
        Harness.idle(1500)
        Harness.waitFor("clipboard check", cond = shown)
        // The topmost showing dialog, or null when the wait ended on a toast, as in the no-result
        // case.
        return Harness.dialog()
    }

    private fun texts(d: android.app.Dialog) = Harness.texts(d.window!!.decorView)

    private fun clip() = clipboard.primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * Registers a launcher activity under the shop package, so a lookup of that package's launch
     * intent resolves.
     */
    private fun installShopApp() = shadowOf(Harness.app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(SHOP),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = SHOP; name = "$SHOP.Main" } })

    companion object { const val SHOP = "com.taobao.taobao" }
}
