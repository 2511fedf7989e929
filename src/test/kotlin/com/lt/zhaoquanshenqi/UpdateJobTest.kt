/*
 * Tests the app update check. Home runs it on its own, and the settings version row runs it by
 * hand. check() opens the right screen, waits until the server has counted a new request to the
 * update endpoint, then idles the main looper between short sleeps while the answer arrives.
 * Dismissing stores the offered version, so automatic checks skip it. A manual check still shows
 * it, and its update button downloads the file into filesDir and starts the installer.
 */
package com.lt.zhaoquanshenqi

import android.content.Intent
import android.view.View
import app.common.PrefsStore
import app.server.PageIds
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi._work.home.MainActivity
import com.lt.zhaoquanshenqi._work.setting.SettingsA
import com.lt.zhaoquanshenqi.base.BaseDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateJobTest {
    private val path = "updateApp/getNewVersion"

    /**
     * Resets the stored dismissed version to 0 before each test, so an offered version is not
     * skipped unless a test stores it.
     */
    @Before fun setUp() { BackendServer.reset(); Harness.agreed(); PrefsStore.putInt(PageIds.updateVersion(), 0) }
    @After fun tearDown() { ActivityStack.finishAll() }

    private fun check(manual: Boolean) {
        // Takes the count before the check, so the wait below sees only the request this call
        // causes.
        val n = BackendServer.requestCount(path)
        if (manual) Harness.launch(SettingsA::class.java).also { Harness.idle(600) }.findViewById<View>(R.id.tvVersion).performClick()
        else Harness.launch(MainActivity::class.java)
        Harness.waitFor(path) { BackendServer.requestCount(path) > n }
        // 100 rounds of a 10 ms idle plus a 10 ms sleep give about 1 s of looper time and 2 s of
        // wall time.
        repeat(100) { Harness.idle(10); Thread.sleep(10) } // the answer arrives on OkHttp's thread
    }

    private fun dialogTexts() = Harness.dialog()?.let { Harness.texts(it.window!!.decorView) }

    /** Home's automatic check shows version 29; 以后再说 stores it and the next automatic check stays silent. */
    @Test
    fun newerVersionIsOfferedUntilDismissed() {
        BackendServer.setOfferedVersion(29)
        check(manual = false)
        val d = Harness.dialog()!!
        assertTrue(dialogTexts()!!.containsAll(listOf("发现新版本V1.2.9", "1. 搜索更快\n2. 修复已知问题", "立即更新(146.48KB)")))
        var ran = false
        (Harness.dialog() as BaseDialog).launchCoroutine { ran = true } // the shown dialog has its own scope
        assertTrue(ran)
        d.findViewById<View>(R.id.tvDismiss).performClick()
        assertFalse(d.isShowing)
        // Dismissing stored 29 as the skipped version.
        assertEquals(29, PrefsStore.getInt(PageIds.updateVersion(), 0))
        check(manual = false)
        // The second automatic check for the same version shows no dialog.
        assertEquals(null, Harness.dialog())
    }

    /** A manual check shows a dismissed version; 立即更新 downloads the file and starts the installer on it. */
    @Test
    fun manualCheckDownloadsAndInstalls() {
        BackendServer.setOfferedVersion(29)
        // 29 is already stored as dismissed, so the dialog appearing below shows that a manual
        // check ignores it.
        PrefsStore.putInt(PageIds.updateVersion(), 29)
        check(manual = true)
        val d = Harness.dialog()!!
        d.findViewById<View>(R.id.tvUpdate).performClick()
        val app = shadowOf(Harness.app)
        var started: Intent? = null
        // Polls started activities until one is an ACTION_VIEW intent. Any other starts are used
        // up by the poll.
        Harness.waitFor("installer") { started = app.nextStartedActivity; started?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", started!!.type)
        assertFalse(d.isShowing)
        // The download is named after the version code and kept in filesDir.
        val file = File(Harness.app.filesDir, "update_29.apk")
        assertArrayEquals(BackendServer.updateFile(), file.readBytes())
    }

    /** A download that can't reach the server toasts download_fail and keeps the dialog. */
    @Test
    fun failedDownloadToastsDownloadFail() {
        BackendServer.setOfferedVersion(29)
        check(manual = true)
        // Keeps the port so the server can be restarted on the same address.
        val port = BackendServer.port()
        BackendServer.stop()
        try {
            Harness.dialog()!!.findViewById<View>(R.id.tvUpdate).performClick()
            Harness.waitFor("toast") { Harness.toast() == Harness.app.getString(R.string.download_fail) }
            assertTrue(Harness.dialog()!!.isShowing)
        } finally {
            BackendServer.start(port)
        }
    }

    /** Not newer: the manual check says so, the automatic one says nothing. */
    @Test
    fun currentVersionIsNotOffered() {
        BackendServer.setOfferedVersion(28)
        check(manual = false)
        assertEquals(null, Harness.dialog())
        assertEquals(null, Harness.toast())
        check(manual = true)
        assertEquals(null, Harness.dialog())
        assertEquals("已是最新版本了", Harness.toast())
    }
}
