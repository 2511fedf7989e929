/*
 * Checks that with consent stored, a failed splash ad load sends LaunchActivity on to MainActivity
 * exactly once. The ad loader in the test build fails every load, so the splash path takes its
 * failure branch.
 */
package com.lt.zhaoquanshenqi

import android.content.Intent
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi._work.home.MainActivity
import com.lt.zhaoquanshenqi.activity.LaunchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashAdJobTest {
    @Before fun setUp() { BackendServer.reset(); Harness.agreed() }
    @After fun tearDown() { ActivityStack.finishAll() }

    /** With consent given the splash ad is loaded; the stand-in's failed load goes on to home, once. */
    @Test
    fun failedSplashLoadGoesToHome() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(Harness.app, LaunchActivity::class.java.name)
        val launch = Harness.launch(LaunchActivity::class.java, launcher)
        // 6000 ms covers any delayed start, so a second start would show up in the checks below.
        Harness.idle(6000)
        assertTrue(launch.isFinishing)
        // the ad's skip path (not the cancelled delayed start) clears the splash container
        assertEquals(0, launch.rootViewGroup.childCount)
        assertEquals(MainActivity::class.java, Harness.next()!!.javaClass)
        // Nothing else was started after MainActivity, so home opened only once.
        assertEquals(null, shadowOf(Harness.app).nextStartedActivity)
    }
}
