/*
 * Robolectric tests of the About screen's hidden debug switch, its server address dialog and its
 * privacy link, driven by clicks through Harness against BackendServer. Each test starts from a
 * reset backend, accepted privacy terms and debug off. Each ends with debug off and every activity
 * finished, because the flag is stored and would otherwise outlive the test.
 */
package com.lt.zhaoquanshenqi

import android.view.View
import app.common.PrefsStore
import app.server.DebugConfig
import app.server.PageIds
import app.server.ServerSelector
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi.Harness.byText
import com.lt.zhaoquanshenqi._work.setting.AboutMeA
import com.lt.zhaoquanshenqi._work.setting.SettingsA
import com.lt.zhaoquanshenqi.activity.LaunchActivity
import com.lt.zhaoquanshenqi.activity.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutDebugJobTest {
    @Before fun setUp() { BackendServer.reset(); Harness.agreed(); DebugConfig.isDebug = false }
    @After fun tearDown() { DebugConfig.isDebug = false; ActivityStack.finishAll() }

    private fun about(): AboutMeA {
        val settings = Harness.launch(SettingsA::class.java)
        Harness.idle(600) // taps within 500 ms of the clock's start are debounced
        settings.findViewById<View>(R.id.tvAboutMe).performClick()
        return Harness.next() as AboutMeA
    }

    /**
     * Each tap is followed by 600 ms of idle time so the next tap clears the 500 ms click
     * debounce.
     */
    private fun AboutMeA.taps(n: Int) = repeat(n) { findViewById<View>(R.id.ivIcon).performClick(); Harness.idle(600) }

    private fun rows(): List<String> = Harness.texts(Harness.dialog()!!.window!!.decorView)

    /** ServerSelector reads the stored address once per process; this sets the one in use. */
    @Suppress("DEPRECATION")
    private fun setHost(host: String) {
        val f = ServerSelector::class.java.getDeclaredField("address")
        // Writes the value at the field's static base and offset through Unsafe, without calling
        // setAccessible on the field itself.
        val u = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        u.putObject(u.staticFieldBase(f), u.staticFieldOffset(f), host)
    }

    private fun noExit(block: () -> Unit) {
        // Every permission is allowed so the app runs as usual. Only exit throws, which turns the
        // process restart into a SecurityException that is caught below.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(p: java.security.Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit")
        })
        // finally removes the manager even when block fails in some other way.
        try { block() } catch (e: SecurityException) { } finally { System.setSecurityManager(null) }
    }

    /** Two icon taps and a long press on the name switch debug mode on, and on a later visit off again. */
    @Test
    fun debugModeSwitchesAndTheAddressDialogStoresTheChosenAddress() {
        val a = about()
        a.taps(2)
        a.findViewById<View>(R.id.tvChainName).performLongClick()
        assertEquals(true, DebugConfig.isDebug)
        // in debug mode an icon tap lists the addresses, the one in use starred; choosing another stores it
        val inUse = ServerSelector.host
        setHost("127.0.0.1:8443") // the stand-in's address is no entry: the first entry stands in as the one in use
        try {
            a.taps(1)
            // The rows list the entries by name, and the star marks the one in use.
            assertEquals(listOf("local*", "emulator"), rows())
        } finally {
            setHost(inUse)
        }
        // the restart kills the process (exitProcess): kept from ending the test JVM
        noExit { Harness.dialog()!!.window!!.decorView.byText("emulator").performClick() }
        // Choosing the emulator row stores its address under the address key and restarts at
        // LaunchActivity.
        assertEquals("10.0.2.2:8443", PrefsStore.getString(PageIds.addressKey()))
        assertEquals(LaunchActivity::class.java.name, shadowOf(Harness.app).nextStartedActivity.component!!.className)
        Harness.dialog()?.dismiss()
        // Points the app back at BackendServer before the second visit, because the stored address
        // now names the emulator entry.
        Harness.useServer()
        val b = about()
        b.taps(2)
        b.findViewById<View>(R.id.tvChainName).performLongClick()
        // The same two taps and long press now turn the flag off.
        assertEquals(false, DebugConfig.isDebug)
    }

    /** Outside debug mode the icon opens nothing, and a long press after other tap counts changes nothing. */
    @Test
    fun otherTapCountsOnlyLog() {
        val a = about()
        for (n in listOf(1, 2)) { // 1 tap, then 3 taps in all
            a.taps(n)
            a.findViewById<View>(R.id.tvChainName).performLongClick()
            // Neither count is two, so the long press leaves debug off and no dialog opens.
            assertEquals(false, DebugConfig.isDebug)
            assertEquals(null, Harness.dialog())
        }
    }

    @Test
    fun privacyLinkOpensTheHelpPageOfTheStoredAddress() {
        about().findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        val i = shadowOf(Harness.app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, i.component!!.className)
        // The url is the backend's base url plus the privacy page path.
        assertEquals(BackendServer.baseUrl() + "help/privacy_agreement", i.getStringExtra("url"))
    }
}
