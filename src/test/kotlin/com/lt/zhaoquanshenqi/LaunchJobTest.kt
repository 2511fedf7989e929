/*
 * Drives LaunchActivity from a launcher intent through its consent dialog and its splash path, and
 * checks which screen comes next. Consent is not stored in setUp. The first two tests therefore
 * see the dialog, and the last two store consent first with Harness.agreed(). Agreeing stores the
 * privacy flag, starts the ad SDK, opens MainActivity and finishes the launch screen. Disagreeing
 * only finishes it. With consent already stored, no dialog appears and the splash path reaches
 * MainActivity. A second launcher intent into an existing task only finishes itself.
 */
package com.lt.zhaoquanshenqi

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.common.PrefsStore
import app.runtime.ActivityStack
import app.server.PageIds
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.lt.zhaoquanshenqi._work.home.MainActivity
import com.lt.zhaoquanshenqi.activity.LaunchActivity
import com.lt.zhaoquanshenqi.activity.WebViewActivity
import com.lt.zhaoquanshenqi.app.App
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
class LaunchJobTest {
    /**
     * A getter, so every read builds a new MAIN/LAUNCHER intent aimed at LaunchActivity.
     */
    private val launcher get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(Harness.app, LaunchActivity::class.java.name)

    @Before fun setUp() { BackendServer.reset(); Harness.useServer() }
    /**
     * Finishes every activity a test left open, so the next test starts with an empty activity
     * stack.
     */
    @After fun tearDown() { ActivityStack.finishAll() }

    /**
     * Idles 500 ms after launching, so the consent dialog is up before a test looks for it.
     */
    private fun start(): LaunchActivity = Harness.launch(LaunchActivity::class.java, launcher).also { Harness.idle(500) }

    @Test fun firstStartShowsTermsAndAgreeOpensHome() {
        val a = start()
        assertTrue(Harness.app.isStarted)
        val d = Harness.dialog()!!
        assertTrue(Harness.texts(d.window!!.decorView).any { App.appName in it && "《隐私政策》" in it })
        // Sets the SDK object's private started flag back to false by reflection. The
        // isInitSuccess check below can then pass only if agreeing starts the SDK.
        TTAdSdk::class.java.getDeclaredField("initSuccess").apply { isAccessible = true }.set(TTAdSdk, false)
        d.findViewById<View>(R.id.tvDOk).performClick()
        Harness.idle(500)
        assertTrue(PrefsStore.getBoolean(PageIds.privacyKey()))
        assertTrue(TTAdSdk.isInitSuccess())
        assertTrue(Harness.next() is MainActivity)
        assertTrue(a.isFinishing)
    }

    @Test fun termsLinksOpenHelpPagesAndDisagreeLeaves() {
        val a = start()
        val content = Harness.dialog()!!.findViewById<TextView>(R.id.tvDContent)
        // Collects every clickable span in the terms text. Their order fixes the order of the urls
        // compared below.
        val spans = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val urls = spans.map { s ->
            s.onClick(content)
            // Each span click must start WebViewActivity, and the url extra of that start is
            // collected.
            shadowOf(Harness.app).nextStartedActivity.also { assertEquals(WebViewActivity::class.java.name, it.component!!.className) }
                .getStringExtra("url")
        }
        // Expects exactly two links, the privacy page and then the user agreement, each under the
        // server's help/ path.
        assertEquals(listOf("privacy_agreement", "user_agreement").map { BackendServer.baseUrl() + "help/" + it }, urls)
        Harness.dialog()!!.findViewById<View>(R.id.tvDNo).performClick()
        Harness.idle(500)
        assertTrue(a.isFinishing)
        // Disagreeing starts nothing after the web pages already taken above, and leaves the
        // consent flag false.
        assertNull(shadowOf(Harness.app).nextStartedActivity)
        assertFalse(PrefsStore.getBoolean(PageIds.privacyKey()))
    }

    @Test fun laterStartGoesThroughSplashToHome() {
        Harness.agreed()
        val a = start()
        assertNull(Harness.dialog())
        // 5000 ms gives the splash path time to reach home.
        Harness.idle(5000)
        assertTrue(Harness.next() is MainActivity)
        assertTrue(a.isFinishing)
        assertEquals(0, a.rootViewGroup.childCount) // the splash path's jumpAndFinish
    }

    @Test fun secondLauncherIntentOnlyFinishesItself() {
        Harness.agreed()
        val c = Robolectric.buildActivity(LaunchActivity::class.java, launcher)
        // The activity is marked as not the task root before setup runs. LaunchActivity therefore
        // sees a launch into an existing task.
        shadowOf(c.get()).setIsTaskRoot(false)
        val a = c.setup().get()
        Harness.idle(5000)
        assertTrue(a.isFinishing)
        // Even after 5000 ms nothing was started: the second launch only finishes.
        assertNull(shadowOf(Harness.app).nextStartedActivity)
    }
}
