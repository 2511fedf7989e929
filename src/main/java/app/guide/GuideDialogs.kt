/*
 * Shows two one-time startup dialogs and stores a PrefsStore flag when each is finished, so later
 * calls return at once. The guide is a full-screen ViewPager of image pages with a row of
 * indicator dots. The user leaves it by tapping the skip text or by reaching the last page, which
 * has no image. The privacy dialog is a suspending call that resumes its coroutine only when the
 * user accepts, after it saves the flag and starts analytics; declining exits the app instead.
 */
package app.guide

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.adapter.ImagePagerAdapter
import app.click.click
import app.common.AppNavigator
import app.common.DialogHelper
import app.common.PrefsStore
import app.common.ScreenSize
import app.common.showFullScreenDG
import app.runtime.ActivityStack
import app.server.PageIds
import app.ui.getColorRes
import app.ui.createImageView
import app.ui.createLinearLayout
import app.ui.createView
import app.ui.dimenToPixelSize
import app.ui.getActivity
import app.ui.getResourceString
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.app.App
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.base.BaseDialog
import com.lt.zhaoquanshenqi.view.PreviewTextView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.absoluteValue

object GuideDialogs {
    /**
     * Builds one page: an empty spacer with weight 1 above an image at a fixed 1080:1920 ratio, so
     * the image sits at the bottom and any extra height goes to the spacer.
     */
    private fun createGuidePage(context: Context, imageId: Int): View {
        return context.createLinearLayout().apply {
            orientation = LinearLayout.VERTICAL
            addView(context.createView().apply {
                layoutParams = android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,0,1.0f)
            })
            addView(context.createImageView().apply {
                // Height is screen width * 1920 / 1080; for example, a 1080 px wide screen gives
                // 1920 px and a 720 px wide screen gives 1280 px.
                layoutParams =
                    android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (ScreenSize.getWidth(context.getActivity()) * 1920f / 1080f).toInt())
                setImageResource(imageId)
            })
        }
    }

    /**
     * Both the skip text and arriving on the last page end up here, so either path dismisses the
     * dialog and marks the guide as done.
     */
    private fun completeGuide(dia: BaseDialog) {
        dia.safeDismiss()
        PrefsStore.putBoolean(PageIds.guideKey(),true)
    }

    fun showGuide(activity: BaseActivity) {
        // Once the flag is set, the guide is never shown again.
        if (PrefsStore.getBoolean(PageIds.guideKey())) {
            return
        }
        // The fourth page gets image id 0, so it is an empty end page; resting on it finishes the
        // guide.
        activity.showFullScreenDG(R.layout.d_guide) { dia, _, rootView ->
            val views = listOf(
                createGuidePage(dia.context!!, R.mipmap.__9),
                createGuidePage(dia.context!!, R.mipmap.__17),
                createGuidePage(dia.context!!, R.mipmap.__15),
                createGuidePage(dia.context!!, 0),
            )

            val indicatorMargin: Int = dimenToPixelSize(R.dimen.dp3_5)
            // A finger that moves less than this many pixels on both axes between down and up
            // counts as a tap.
            val touchSlop = dimenToPixelSize(R.dimen.dp8)
            // one indicator per page except the last one
            val indicatorViews = Array(views.size - 1) {
                // Each dot is added to llIndicator as it is created, so dots appear in page order;
                // the four pages give three dots.
                ImageView(dia.context).apply {
                    setImageResource(R.mipmap.___4___)
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = indicatorMargin
                        marginEnd = indicatorMargin
                    }
                    rootView.findViewById<LinearLayout>(R.id.llIndicator).addView(this)
                }
            }

            val vp = rootView.findViewById<ViewPager>(R.id.vp)
            // Every page gets an empty title.
            vp.adapter = ImagePagerAdapter(views, Array(views.size) { "" })

            vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    // Fires when the pager rests exactly on the last page with no offset, so
                    // swiping or tapping onto the blank page completes the guide.
                    if (positionOffset == 0f && position == views.size - 1) {
                        completeGuide(dia)
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Resets every dot to the unselected image, then marks the dot for this page;
                    // on the last page getOrNull returns null, so no dot is marked.
                    indicatorViews.forEach { v -> v.setImageResource(R.mipmap.___4___) }
                    indicatorViews.getOrNull(position)?.setImageResource(R.mipmap.___4)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
            // Down coordinates are kept between touch events so that the up event can tell a tap
            // from a drag.
            var fx = 0f
            var fy = 0f
            // a tap (no real move between down and up) turns to the next page
            vp.setOnTouchListener { view, motionEvent ->
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        fx = motionEvent.x
                        fy = motionEvent.y
                    }

                    MotionEvent.ACTION_UP -> {
                        // A small move on both axes is a tap and advances one page; a longer drag
                        // is left to the pager's own swipe.
                        if ((fx - motionEvent.x).absoluteValue < touchSlop && (fy - motionEvent.y).absoluteValue < touchSlop) {
                            view.findViewById<ViewPager>(R.id.vp).currentItem += 1
                        }
                    }

                    else -> {

                    }
                }
                // Returning false passes the event on to the ViewPager, so swiping keeps working
                // alongside tap-to-advance.
                false
            }
            // onPageSelected runs only when the page changes, so the first dot is marked here for
            // the starting page.
            indicatorViews[0].setImageResource(R.mipmap.___4)
            rootView.findViewById<TextView>(R.id.tvBreak).click {
                completeGuide(dia)
            }
            // Back cannot close the guide; only the skip text or the last page ends it.
            dia.setCancelable(false)
            // Removes the dimming behind the full-screen dialog.
            dia.window?.setDimAmount(0f)
        }
    }

    /**
     * Suspends the caller until the user accepts; returns at once if acceptance is already stored.
     */
    suspend fun showPrivacyDialog(activity: BaseActivity) {
        if (PrefsStore.getBoolean(PageIds.privacyKey())) {
            return
        }
        // The continuation is resumed only from the OK click; the cancel button exits the app, and
        // back is disabled, so the caller does not continue without consent.
        suspendCoroutine { cont ->
            activity.showFullScreenDG(R.layout.d_privacy_agreement) { dia, _, rootView ->
                dia.setCancelable(false)
                val str =
                    "${getResourceString(R.string.app_name)}APP。我们非常重视您的个人信息和隐私保护，在您使用\"${getResourceString(R.string.app_name)}\"服务之前，请您务必审慎阅读《隐私政策》与《用户协议》，并充分理解协议条款内容。我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。"
                // indexOf finds where each bracketed title starts in the built text; the span
                // ranges below depend on both titles being present.
                val privacyStart = str.indexOf("《隐私政策》")
                val agreementStart = str.indexOf("《用户协议》")
                val contentView = rootView.findViewById<TextView>(R.id.tvDContent)
                // start + 6 is passed as an exclusive end, so the span covers the six characters
                // of the bracketed title.
                val privacyRange = privacyStart..privacyStart + 6
                val privacyColor = getColorRes(R.color.color_ffb319)
                val privacyText = SpannableString(str)
                privacyText.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        AppNavigator.openPrivacyPolicy(activity)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = privacyColor
                        ds.isUnderlineText = false
                    }
                }, privacyRange.first, privacyRange.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                val agreementRange = agreementStart..agreementStart + 6
                val agreementColor = getColorRes(R.color.color_ffb319)
                // The copy keeps the privacy span, so the final text carries both clickable
                // titles.
                val contentText = SpannableString(privacyText)
                contentText.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        AppNavigator.openUserAgreement(activity)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = agreementColor
                        ds.isUnderlineText = false
                    }
                }, agreementRange.first, agreementRange.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                contentView.text = contentText
                // ClickableSpans only get taps when the TextView uses LinkMovementMethod.
                rootView.findViewById<TextView>(R.id.tvDContent).movementMethod =
                    LinkMovementMethod.getInstance()
                // A transparent highlight hides the background that would otherwise flash behind a
                // tapped link.
                rootView.findViewById<TextView>(R.id.tvDContent).highlightColor =
                    getColorRes(R.color.transparent)
                rootView.findViewById<PreviewTextView>(R.id.tvDNo).click {
                    ActivityStack.exitApp(activity)
                }
                rootView.findViewById<PreviewTextView>(R.id.tvDOk).click {
                    // Order: dismiss the dialog, store the flag, start analytics, then resume the
                    // suspended caller.
                    DialogHelper.dismissSafely(dia)
                    PrefsStore.putBoolean(PageIds.privacyKey(), true)
                    App.instance.initAnalytics()
                    cont.resume(Unit)
                }
            }
        }
    }
}
