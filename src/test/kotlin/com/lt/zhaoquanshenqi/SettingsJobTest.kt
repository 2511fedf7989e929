/*
 * Tests the settings screen: the cache size shown for files placed in the cache folders, clearing
 * that cache, and the screen each row opens. The cache folders are emptied and recreated first, so
 * the size shown comes only from the files written here. Every click is preceded by a 600 ms idle.
 */
package com.lt.zhaoquanshenqi

import com.lt.zhaoquanshenqi._work.setting.*

import android.content.Intent
import android.widget.TextView
import app.common.AppLauncher
import app.runtime.ActivityStack
import app.runtime.CacheManager
import com.lt.zhaoquanshenqi.activity.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    @Before fun setUp() { Harness.agreed(); BackendServer.reset() }
    @After fun tearDown() { ActivityStack.finishAll() }

    @Test
    fun settingsShowsCacheSizeClearsItAndOpensEachRow() {
        CacheManager.cacheDirs.forEach { File(it).deleteRecursively(); File(it).mkdirs() }
        val dir = File(CacheManager.cacheDirs[0])
        // 1000 + 2000 + 3000 = 6000 bytes, and 6000 / 1024 ≈ 5.86, shown as 5.86KB.
        listOf(1000, 2000, 3000).forEachIndexed { i, n -> File(dir, "f$i").writeBytes(ByteArray(n)) }
        val a = Harness.launch(SettingsA::class.java)
        val label = a.findViewById<TextView>(R.id.tvCache2)
        Harness.waitFor("cache size") { label.text.toString() == "5.86KB" }
        val shown = Harness.texts(a.window.decorView)
        assertTrue(shown.toString(), "设置" in shown && "v" + AppLauncher.versionName in shown)

        Harness.idle(600)
        a.findViewById<TextView>(R.id.tvCache).performClick()
        Harness.waitFor("cache cleared") { Harness.toast() == "清除缓存成功" }
        // After clearing, the label reads 0B and every cache folder is empty or missing.
        assertEquals("0B", label.text.toString())
        assertTrue(CacheManager.cacheDirs.all { File(it).list().isNullOrEmpty() })

        val app = shadowOf(Harness.app)
        // Drops earlier starts, so each nextStartedActivity below is the one its row's click
        // caused.
        app.clearNextStartedActivities()
        mapOf(
            R.id.tvFeedback to FeedbackA::class.java, R.id.tvAboutMe to AboutMeA::class.java,
            R.id.tvRecommend to RecommendSettingA::class.java, R.id.tvHelp to HelpA::class.java,
            R.id.tvPrivacyPolicy to WebViewActivity::class.java,
        ).forEach { (id, cls) ->
            Harness.idle(600)
            a.findViewById<TextView>(id).performClick()
            val started: Intent = app.nextStartedActivity
            assertEquals(cls.name, started.component!!.className)
            // Rows for app screens must start them single-top. The privacy row must open
            // WebViewActivity on the help privacy page.
            if (cls != WebViewActivity::class.java) assertTrue(started.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
            else assertTrue(started.getStringExtra("url")!!.endsWith("help/privacy_agreement"))
        }
    }
}
