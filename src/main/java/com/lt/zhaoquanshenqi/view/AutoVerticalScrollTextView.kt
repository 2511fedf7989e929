/*
 * Rotates a list of strings through two reused single-line text views, sliding the next text down
 * from the top while the current one slides out at the bottom. A Runnable reposts itself on the
 * view's message queue to drive each step. Separately, showText adds a one-off view that
 * removeCurrentView slides out and discards. Detaching stops the step chain, and attaching again
 * restarts it. setData and removeCurrentView are the calls that start or restart the rotation.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.common.AnimEvent
import app.common.animateProperty
import com.lt.zhaoquanshenqi.R
import app.ui.dimenToPixelSize
import app.ui.getColorRes
import app.ui.toBaseActivity
import app.ui.hide
import app.ui.show

class AutoVerticalScrollTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved once from the constructor's context and passed to every animateProperty call below.
     */
    val baseActivity = context.toBaseActivity()

    /**
     * The rotation list: setData replaces it and setText empties it. currDatas returns this same
     * list object, not a copy.
     */
    private val texts = ArrayList<String>()

    val currDatas: List<String>
        get() = texts

    /**
     * Index of the text the last step showed; -1 means none yet, so the next step shows index 0.
     */
    private var currIndex = -1

    /**
     * The two views take turns: one slides in while the other slides out, and the list only ever
     * uses these two.
     */
    private val textViewA = AppCompatTextView(context)
    private val textViewB = AppCompatTextView(context)

    /**
     * Pause after an animation before the next step. A new value from setInterval takes effect
     * from the next repost onward.
     */
    private var interval = 2000L
    private var animDuration = 500L

    /**
     * Set lazily to the view's height. While the view is unmeasured it stays 0, and it is read
     * again on the next use.
     */
    private var slideDistance = 0f

    /**
     * One-off view added by showText, separate from the two rotating views.
     */
    private var currentView: TextView? = null

    private var gravity = Gravity.CENTER_VERTICAL or Gravity.START

    /**
     * When false, the next step shows A and pushes B out. Each step toggles it.
     */
    private var flipped = false

    init {
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.gravity = gravity
        textViewA.setSingleLine()
        textViewB.setSingleLine()
        textViewA.ellipsize = TextUtils.TruncateAt.END
        textViewB.ellipsize = TextUtils.TruncateAt.END
        addView(textViewA, lp)
        addView(textViewB, lp)
        // Runs after both views are added, so the defaults reach them. showText later copies these
        // values from textViewA.
        setTextColor(getColorRes(R.color.color_333333))
        setTextSize(dimenToPixelSize(R.dimen.dp14))
    }

    fun setTextColor(color: Int): AutoVerticalScrollTextView {
        textViewA.setTextColor(color)
        textViewB.setTextColor(color)
        currentView?.setTextColor(color)
        return this
    }

    /**
     * Resets the index to -1 and restarts the chain through removeCurrentView, which also retires
     * any one-off view. Both rotating views are shown again in case setText hid them.
     */
    fun setData(data: List<String>): AutoVerticalScrollTextView {
        texts.clear()
        texts.addAll(data)
        currIndex = -1
        textViewA.show()
        textViewB.show()
        removeCurrentView()
        return this
    }

    fun removeCurrentView(): AutoVerticalScrollTextView {
        // One step chain at a time: a pending step is replaced by this one.
        removeCallbacks(scrollTask)
        post(scrollTask)
        val view = currentView
        if (view != null) {
            // A height of 0 means the view is not laid out yet, so the one-off view is removed at
            // once instead of being animated.
            if (slideDistance == 0f) slideDistance = height.toFloat()

            if (slideDistance == 0f) {
                removeView(view)
            } else {
                view.animateProperty(
                    baseActivity,
                    "translationY",
                    animDuration,
                    *floatArrayOf(0f, slideDistance)
                ) { event ->
                    when (event) {
                        // Removal waits for the slide to finish. A cancelled animation also
                        // removes the view.
                        AnimEvent.END, AnimEvent.CANCEL -> {
                            removeView(view)
                        }
                        else -> {}
                    }
                }
            }
            // Cleared right away, before the animation ends, so getCurrData already falls back to
            // the list.
            currentView = null
        }
        return this
    }

    /**
     * Copies color and size from textViewA so the new view matches the last
     * setTextColor/setTextSize. The view appears without any animation.
     */
    fun showText(data: String): AutoVerticalScrollTextView {
        val textView = AppCompatTextView(context)
        textView.setTextColor(textViewA.textColors)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewA.textSize)
        textView.text = data
        textView.setSingleLine()
        val lp = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        lp.gravity = gravity
        textView.layoutParams = lp
        addView(textView)
        currentView = textView
        return this
    }

    fun setTextSize(px: Int): AutoVerticalScrollTextView {
        textViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())
        textViewB.setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())
        currentView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())
        return this
    }

    /**
     * Switches to a single static line. The list is emptied, the chain is stopped, the old one-off
     * view is removed without animation, and both rotating views are hidden.
     */
    fun setText(text: String) {
        texts.clear()
        stopScrolling()
        currentView?.let { removeView(it) }
        textViewA.hide()
        textViewB.hide()
        showText(text)
    }

    /**
     * Text of the one-off view comes first, then the list entry at currIndex. Returns an empty
     * string when the index is -1 or out of range.
     */
    fun getCurrData(): String {
        return currentView?.run { text?.toString() ?: "" }
            ?: texts.getOrNull(currIndex) ?: ""
    }

    // Slides the next text in from the top while the shown one leaves at the bottom
    private inner class ScrollTask : Runnable {

        override fun run() {
            // With an empty list, or a single text already shown, there is nothing to animate, so
            // the task only polls again after interval.
            if (texts.isEmpty() || (texts.size == 1 && currIndex == 0)) {
                postDelayed(this, interval)
                return
            }
            // Wraps around: with 3 texts and currIndex 2, the check 3 <= 3 resets the index to -1,
            // and the increment below makes it 0.
            if (texts.size <= currIndex + 1) {
                currIndex = -1
            }

            currIndex++

            val text = texts[currIndex]

            if (slideDistance == 0f) slideDistance = height.toFloat()

            // On the first step flipped is false, so A slides in and B slides out. The next step
            // swaps them.
            val showView = if (flipped) textViewB else textViewA
            val hideView = if (flipped) textViewA else textViewB
            flipped = !flipped
            showView.text = text
            // Set before the animation starts so the view begins one full height above the frame.
            showView.translationY = -slideDistance
            showView.animateProperty(
                baseActivity,
                "translationY",
                animDuration,
                *floatArrayOf(-slideDistance, 0f)
            )
            hideView.animateProperty(
                baseActivity,
                "translationY",
                animDuration,
                *floatArrayOf(0f, slideDistance)
            )
            // The next step waits for this animation plus the pause, which is 500 + 2000 = 2500 ms
            // with the defaults.
            postDelayed(this, animDuration + interval)
        }
    }

    private val scrollTask = ScrollTask()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only when an earlier detach with a non-empty list stopped the chain.
        if (restartOnAttach)
            removeCurrentView()
        restartOnAttach = false
    }

    private var restartOnAttach: Boolean = false
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With an empty list nothing is marked, so reattaching does not restart the chain.
        if (texts.isNotEmpty()) {
            restartOnAttach = true
            stopScrolling()
        }
    }

    fun stopScrolling(): AutoVerticalScrollTextView {
        removeCallbacks(scrollTask)
        return this
    }

    fun setInterval(time: Long): AutoVerticalScrollTextView {
        this.interval = time
        return this
    }

}
