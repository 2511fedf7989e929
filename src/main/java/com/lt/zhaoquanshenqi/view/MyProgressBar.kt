/*
 * Image view that spins continuously while attached. The first attach builds an endlessly
 * repeating 1500 ms rotation from 0 to 360 degrees. Later attaches restart it only when the view
 * is enabled. Detaching, or disabling the view, cancels it, and enabling it starts it again.
 */
package com.lt.zhaoquanshenqi.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.common.animateProperty
import com.lt.zhaoquanshenqi.base.BaseActivity
import app.ui.getActivityOf

class MyProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var oa: ObjectAnimator? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val ani = oa
        if (ani == null) {
            // The cast gives null when the host activity is not a BaseActivity.
            oa = this.animateProperty(
                getActivityOf() as? BaseActivity,
                "rotation",
                1500,
                *floatArrayOf(0f, 360f)
            ).also {
                it.repeatCount = ValueAnimator.INFINITE
            }
        } else {
            if (isEnabled)
                ani.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        oa?.cancel()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // When oa is still null, the check `oa?.isRunning == false` is false, so enabling the view
        // before the first attach starts nothing.
        if (enabled && oa?.isRunning == false) {
            oa?.start()
        } else if (!enabled) oa?.cancel()
    }

}
