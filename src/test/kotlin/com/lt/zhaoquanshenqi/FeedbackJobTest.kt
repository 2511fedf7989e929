/*
 * Tests the feedback screen. Text and a contact number enable submit, up to four photos are picked
 * into a grid that ends in an add slot, and submitting uploads the photos and stores one feedback
 * record on the server before the screen closes. Picking bypasses the picker's own screens: pick
 * taps the add slot, reads the picker's global config and calls its result callback directly with
 * LocalMedia built from small PNG files. Other cases cover deleting a photo, a file that can't be
 * decoded, and submitting without a network.
 */
package com.lt.zhaoquanshenqi

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.runtime.ActivityStack
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapter
import com.lt.zhaoquanshenqi._work.setting.FeedbackA
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackJobTest {
    @Before fun setUp() {
        Harness.agreed(); BackendServer.reset()
        // the picker's double-tap guard keeps the last tap time across tests, while the clock restarts
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
    }
    @After fun tearDown() { ActivityStack.finishAll() }

    /**
     * Writes a decodable 8×8 PNG into the app's files directory and returns its path, unlike the
     * text file of the broken-image test.
     */
    private fun photo(name: String) = File(Harness.app.filesDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.absolutePath

    /**
     * The 600 ms idle moves the clock past the 500 ms click debounce that the other screen tests
     * also wait out.
     */
    private fun open() = Harness.launch(FeedbackA::class.java).also { Harness.idle(600) }

    private fun FeedbackA.grid() = findViewById<RecyclerView>(R.id.rv)

    /** Taps the add slot with the permissions granted; the picker answers through its result callback. */
    private fun FeedbackA.pick(vararg paths: String) {
        shadowOf(Harness.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // photos is the adapter's live list, so the wait below reads its current size on every
        // pass.
        val photos = (grid().adapter as BaseLtAdapter).mList
        val before = photos.size
        // While fewer than four photos are shown, the last child is the add slot.
        grid().getChildAt(grid().childCount - 1).performClick()
        Harness.idle(100)
        val picker = SelectorProviders.getInstance().selectorConfig
        // The picker is limited to the free slots: with no photos it allows 4, and after three
        // photos it allows 1.
        assertEquals(4 - before, picker.maxSelectNum)
        picker.onResultCallListener.onResult(ArrayList(paths.map { LocalMedia.generateLocalMedia(it, "image/png") }))
        // Photos are added on the main looper, possibly after background work, so the test polls
        // instead of idling a fixed time.
        Harness.waitFor("photos in the grid") { photos.size == before + paths.size }
        // A further 700 ms lets the grid lay out its new cells before the next tap or check.
        Harness.idle(700)
    }

    private fun FeedbackA.fill(content: String) {
        findViewById<EditText>(R.id.etContent).setText(content)
        findViewById<EditText>(R.id.etPhoneNumber).setText("13800000000")
    }

    @Test
    fun feedbackWithTwoPhotosIsStoredAndTheScreenCloses() {
        val a = open()
        a.pick(photo("a.png"), photo("b.png"))
        a.fill("很好用")
        a.findViewById<View>(R.id.tvSubmit).performClick()
        Harness.waitFor("screen closed") { a.isFinishing }
        // single() also asserts that exactly one feedback record was stored.
        val f = BackendServer.feedback().single()
        assertEquals(listOf("很好用", "0", "13800000000"), listOf(f["content"], f["user_id"], f["contact"]))
        // The two uploads return ids 1 and 2, and those ids are stored as a JSON array string in
        // the same order.
        assertEquals("[1,2]", f["photosJson"])
        assertEquals(listOf(1, 2), BackendServer.uploadIds())
        assertEquals("反馈成功", Harness.toast())
    }

    @Test
    fun submitIsDisabledWhileEmptyAndTheDeleteIconRemovesAPhoto() {
        val a = open()
        val submit = a.findViewById<View>(R.id.tvSubmit)
        assertFalse(submit.isEnabled)
        a.fill("x")
        assertTrue(submit.isEnabled)
        a.fill("")
        assertFalse(submit.isEnabled)

        a.pick(photo("a.png"), photo("b.png"), photo("c.png"))
        a.pick(photo("d.png"))
        // With four photos the grid shows no add slot, so the item count equals the photo count.
        assertEquals(4, a.grid().adapter!!.itemCount) // full: no add slot
        // Starts at the shown count; removals and insertions adjust it and a full change resets
        // it, so it ends equal to itemCount only if the adapter's notifications match its data.
        var notified = 4 // the item count that the grid's notifications describe
        a.grid().adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(start: Int, count: Int) { notified -= count }
            override fun onItemRangeInserted(start: Int, count: Int) { notified += count }
            override fun onChanged() { notified = a.grid().adapter!!.itemCount }
        })
        // Deletes the first photo.
        a.grid().getChildAt(0).findViewById<View>(R.id.ivDelete).performClick()
        Harness.idle(600)
        assertEquals(4, a.grid().adapter!!.itemCount) // three photos and the add slot again
        // For example, one removal plus one insertion of the add slot gives 4 − 1 + 1 = 4, which
        // matches the real count.
        assertEquals(4, notified)
        // The fourth child, at index 3, is the add slot again.
        assertEquals(View.VISIBLE, a.grid().getChildAt(3).findViewById<View>(R.id.ivAdd).visibility)
    }

    /** A picked file that is no image can't be compressed: it is kept as picked. */
    @Test
    fun aPhotoThatCannotBeDecodedIsKeptAsPicked() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // decodes it to null, as a device does
        val a = open()
        // Plain text under a .png name, which decodes to null while invalid image data is
        // disallowed.
        val broken = File(Harness.app.filesDir, "broken.png").apply { writeText("no image") }.absolutePath
        a.pick(broken)
        // The delete icon on the first cell shows that the undecodable file sits in the grid as a
        // photo.
        assertEquals(View.VISIBLE, a.grid().getChildAt(0).findViewById<View>(R.id.ivDelete).visibility)
    }

    @Test
    fun aFailedRequestShowsTheErrorAndKeepsTheScreen() {
        val a = open()
        a.fill("离线")
        // With no active network, submit ends in the network error toast, stores no feedback and
        // leaves the screen open.
        shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        a.findViewById<View>(R.id.tvSubmit).performClick()
        Harness.waitFor("error toast") { Harness.toast() == a.getString(R.string.netnotenble) }
        assertFalse(a.isFinishing)
        assertTrue(BackendServer.feedback().isEmpty())
    }
}
