/*
 * Tests the recommendation setting screen, whose switch and texts are drawn with Compose. Nodes
 * are read from the window's single Compose root through its semantics tree. The switch is the
 * only node with a click action, and its state is read from the resource its image bitmap was
 * decoded from. Tapping the switch flips the stored recommend setting, and a fresh visit draws the
 * stored state.
 */
package com.lt.zhaoquanshenqi

import android.view.View
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import app.common.PrefsStore
import app.runtime.ActivityStack
import app.server.PageIds
import com.lt.zhaoquanshenqi._work.setting.RecommendSettingA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyBitmap

@RunWith(RobolectricTestRunner::class)
class RecommendJobTest {
    @Before fun setUp() { BackendServer.reset(); Harness.agreed() }
    @After fun tearDown() { ActivityStack.finishAll() }

    private fun open() = Harness.launch(RecommendSettingA::class.java).also { Harness.idle(500) }
    /**
     * single() throws unless the window holds exactly one Compose root. getAllSemanticsNodes is
     * called with mergingEnabled set to true.
     */
    private fun nodes(a: RecommendSettingA) = Harness.views(a.window.decorView).filterIsInstance<ViewRootForTest>()
        .single().semanticsOwner.getAllSemanticsNodes(true)
    /**
     * The switch is found as the only clickable node. A second clickable node would make single()
     * throw.
     */
    private fun switch(a: RecommendSettingA) = nodes(a).single { SemanticsActions.OnClick in it.config }

    /** The resource the switch image was loaded from (its painter's bitmap). */
    private fun image(n: SemanticsNode): Int = n.layoutInfo.getModifierInfo().map { it.modifier }
        .first { it.javaClass.simpleName == "PainterModifier" }.let { m ->
            val p = m.javaClass.getDeclaredField("painter").apply { isAccessible = true }.get(m)
            // Reads Compose's private fields painter and image by reflection, so this helper
            // depends on those field names.
            val img = p.javaClass.getDeclaredField("image").apply { isAccessible = true }.get(p) as ImageBitmap
            (shadowOf(img.asAndroidBitmap()) as ShadowLegacyBitmap).createdFromResId
        }

    @Test fun tapSwitchesOffAndTheNextVisitShowsOff() {
        val a = open()
        assertEquals(R.mipmap.switch_open, image(switch(a)))
        // Invokes the semantics click action directly, since the switch is no view that
        // performClick could reach.
        switch(a).config[SemanticsActions.OnClick].action!!()
        Harness.idle(500)
        // Reads with a default of true, so a missing key could not pass as off. Only a stored
        // false passes.
        assertFalse(PrefsStore.getBoolean(PageIds.recommendSettingKey(), true))
        assertEquals(R.mipmap.switch_close, image(switch(a)))
        // The first screen is finished before reopening, so the second visit can show only what
        // was stored.
        a.finish()
        val b = open()
        assertEquals(R.mipmap.switch_close, image(switch(b)))
        switch(b).config[SemanticsActions.OnClick].action!!()
        Harness.idle(500)
        // Reads with a default of false here, so only a stored true passes.
        assertTrue(PrefsStore.getBoolean(PageIds.recommendSettingKey(), false))
    }

    @Test fun showsTitleAndTextAndBackCloses() {
        val a = open()
        assertTrue("推荐管理" in Harness.texts(a.window.decorView))
        // Gathers texts from the semantics Text property. Nodes without that property add an empty
        // list.
        val texts = nodes(a).flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }
        assertTrue(texts.any { "使用${a.getString(R.string.app_name)}网站" in it })
        a.findViewById<View>(R.id.llLeft).performClick()
        assertTrue(a.isFinishing)
    }
}
