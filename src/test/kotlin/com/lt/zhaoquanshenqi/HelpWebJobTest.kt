/*
 * Tests the help screen and the web page screen. The help screen's back control sits below the
 * status bar and closes the screen. The web screen shows its title, loads the given URL with
 * JavaScript off, goes back in its page history before closing, and on close detaches and destroys
 * its WebView.
 */
package com.lt.zhaoquanshenqi

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.common.StatusBarUtil
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi._work.setting.HelpA
import com.lt.zhaoquanshenqi.activity.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpWebJobTest {
    @Before fun setUp() { Harness.agreed(); BackendServer.reset() }
    @After fun tearDown() { ActivityStack.finishAll() }

    /**
     * Every web screen here gets the same title, so only the URL varies between tests.
     */
    private fun web(url: String) = Harness.launch(WebViewActivity::class.java,
        Intent(Harness.app, WebViewActivity::class.java).putExtra("title", "用户协议").putExtra("url", url))

    @Test
    fun helpOpensBelowTheStatusBarAndItsBackControlClosesIt() {
        val a = Harness.launch(HelpA::class.java)
        val back = a.findViewById<View>(R.id.llLeft)
        // A top margin equal to the status bar height places the back control just below the bar.
        assertEquals(StatusBarUtil.getStatusBarHeight(), (back.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        // Idles past the click debounce before tapping.
        Harness.idle(600)
        back.performClick()
        Harness.idle(600)
        assertTrue(a.isFinishing)
    }

    @Test
    fun webPageShowsItsTitleLoadsItsUrlAndClosingDestroysTheWebView() {
        val url = BackendServer.address() + "help/user_agreement"
        val a = web(url)
        assertTrue(Harness.texts(a.window.decorView).containsAll(listOf("用户协议", "关闭")))
        val webView = a.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertFalse(webView.settings.javaScriptEnabled)
        Harness.idle(600)
        a.findViewById<TextView>(R.id.tvLeft).performClick()
        Harness.idle(600)
        assertTrue(a.isFinishing)
        // Closing must remove the WebView from its parent and destroy it.
        assertNull(webView.parent)
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun backGoesBackInThePageBeforeClosing() {
        val a = web(BackendServer.address() + "a")
        val webView = a.findViewById<WebView>(R.id.webView)
        // Once history entries are pushed, the first back press goes back in the page instead of
        // closing the screen.
        listOf("a", "b").forEach { shadowOf(webView).pushEntryToHistory(BackendServer.address() + it) }
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        a.onBackPressed()
        Harness.idle(600)
        // The closing back press also needs the 600 ms idle before the screen reports finishing.
        assertTrue(a.isFinishing)
    }
}
