/*
 * Checks the app's network layer against the local backend. The shared api decodes goods, share
 * codes and update data, and with the server stopped, home shows the service-busy toast. Consent
 * is stored before each test, so screens open without the dialog.
 */
package com.lt.zhaoquanshenqi

import app.core.AppContext
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi._work.home.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkJobTest {
    @Before fun setUp() { BackendServer.reset(); Harness.agreed() }
    @After fun tearDown() { ActivityStack.finishAll() }

    /** The app's api, at the stored address, decodes a goods list, a string and an UpdateBean. */
    @Test
    fun apiDecodesTheServersData() {
        val api = AppContext.apiService
        val link = BackendServer.goodsLink("10001")
        val goods = api.goodsQuery_getCoupon(1, link).execute().body()!!
        assertEquals(200, goods.code)
        assertEquals(listOf("10001" to "夏季纯棉短袖T恤男宽松圆领"), goods.data!!.map { it.id to it.title })
        // The share code the api returns must equal the one the server computes for the same link.
        assertEquals(BackendServer.shareCode(link), api.goodsQuery_getCouponToPassword(link).execute().body()!!.data)
        // Sets the version the update endpoint offers before the query is made.
        BackendServer.setOfferedVersion(29)
        val update = api.updateApp_getNewVersion().execute().body()!!.data!!
        assertEquals("1.2.9" to 29, update.version to update.versionCode)
        // The size the update data reports must equal the byte count of the server's update file.
        assertEquals(BackendServer.updateFile().size.toLong(), update.file!!.fileSize)
    }

    /** With the server unreachable, home's request ends in the service-busy toast. */
    @Test
    fun unreachableServerShowsServiceBusy() {
        // Keeps the port so the finally block restarts the server on the same address. Without the
        // restart, later tests would find no server.
        val port = BackendServer.port()
        BackendServer.stop()
        try {
            Harness.launch(MainActivity::class.java)
            val busy = Harness.app.getString(R.string.service_busy)
            Harness.waitFor("toast") { Harness.toast() == busy }
        } finally {
            BackendServer.start(port)
        }
    }
}
