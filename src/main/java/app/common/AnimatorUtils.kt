/*
 * Two helpers build, configure and start Android animators and report progress to an optional
 * callback as AnimEvent values. animateProperty drives a named float property with an
 * ObjectAnimator. Given a ComponentHost, it registers a close listener only while the animation
 * runs and removes it on end or cancel, so closing the host stops a running animation and a
 * finished one leaves nothing registered. revealCircular picks reveal or hide from the view's
 * current visibility and sets the final visibility when the animation ends or is cancelled. Both
 * use linear timing and return the animator so the caller can cancel it.
 */
package app.common

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.LinearInterpolator
import app.ui.getBaseActivityOf
import app.ui.isVisible
import app.util.CircleUtils
import com.lt.zhaoquanshenqi.base.ComponentHost

/**
 * Animates the property funName on this through floatValues at a linear rate. With a host, the
 * animation is bound to it: closing the host cancels it, and a host that is not alive means it
 * never starts.
 */
public fun Any.animateProperty(
        host: ComponentHost?,
        funName: String,
        duration: Long,
        vararg floatValues: Float,
        callback: ((AnimEvent) -> Unit)? = null
): ObjectAnimator {
    // ObjectAnimator finds the setter from funName, so "alpha" drives setAlpha; the receiver can
    // be any object with such a float setter.
    val animator = ObjectAnimator.ofFloat(this, funName, *floatValues)
    animator.interpolator = LinearInterpolator()
    animator.duration = duration

    // lateinit lets cleanup refer to the listener that is created after it.
    lateinit var animatorListener: Animator.AnimatorListener
    // Runs when the host closes. It reports ACTIVE_DESTROY and detaches the listener before
    // cancel, so the listener does not also report CANCEL.
    val cleanup: () -> Unit = {
        callback?.invoke(AnimEvent.ACTIVE_DESTROY)
        animator.removeListener(animatorListener)
        animator.cancel()
    }

    // After END or CANCEL the listener detaches itself, so restarting the returned animator
    // reports nothing more.
    animatorListener = object : Animator.AnimatorListener {
        public override fun onAnimationCancel(animation: Animator) {
            callback?.invoke(AnimEvent.CANCEL)
            // Unregisters from the host so a finished animation is not cancelled again on close.
            host?.removeCloseListener(cleanup)
            animator.removeListener(this)
        }

        public override fun onAnimationEnd(animation: Animator) {
            callback?.invoke(AnimEvent.END)
            host?.removeCloseListener(cleanup)
            animator.removeListener(this)
        }

        public override fun onAnimationRepeat(animation: Animator) {
            callback?.invoke(AnimEvent.REPEAT)
        }

        public override fun onAnimationStart(animation: Animator) {
            callback?.invoke(AnimEvent.START)
        }
    }
    animator.addListener(animatorListener)
    // Without a host nothing cancels the animation automatically; the caller must keep the
    // returned animator to stop it.
    if (host == null) {
        animator.start()
    } else {
        if (host.isAlive()) {
            // The close listener is added before start, so a close that happens during the run,
            // even one triggered from the START callback, reaches cleanup.
            host.addCloseListener(cleanup)
            animator.start()
        } else {
            // Host already closed: report ACTIVE_DESTROY and return an animator that was never
            // started.
            callback?.invoke(AnimEvent.ACTIVE_DESTROY)
            animator.removeListener(animatorListener)
        }
    }
    return animator
}

/**
 * Circular reveal when the view is not visible, circular hide when it is. -1 for x or y means the
 * view's centre.
 */
public fun View.revealCircular(
    duration: Long,
    x: Number = -1,
    y: Number = -1,
    callback: ((AnimEvent) -> Unit)? = null
): Animator {
    // toInt truncates, so 10.7 becomes 10; the Number type lets callers pass Int or Float pixel
    // positions alike.
    val centerX = x.toInt()
    val centerY = y.toInt()
    val animator: Animator
    var startRadius = 0f
    val terminalRadius: Float
    // Visible view: shrink from full radius to 0. Otherwise grow from 0 to full radius.
    if (this.isVisible) {
        // Both branches use the same computed radius with only start and end swapped, so a reveal
        // and a hide of one view cover the same area.
        startRadius = CircleUtils.radius(width, height).toFloat()
        terminalRadius = 0f
    } else {
        terminalRadius = CircleUtils.radius(width, height).toFloat()
    }
    // -1 is a sentinel, so -1 itself cannot be requested as a centre coordinate.
    animator = ViewAnimationUtils.createCircularReveal(
        this,
        if (centerX == -1) width / 2 else centerX,
        if (centerY == -1) height / 2 else centerY,
        startRadius,
        terminalRadius
    )
    animator.duration = duration
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            // The activity is looked up again in every callback, so a view whose activity stopped
            // being alive during the animation keeps its visibility untouched.
            if (this@revealCircular.getBaseActivityOf().isAlive()) {
                // Made visible at start so that a reveal growing from radius 0 can be seen.
                // Skipped once the activity is no longer alive.
                setVisibility(View.VISIBLE)
            }
            callback?.invoke(AnimEvent.START)
        }

        override fun onAnimationCancel(animation: Animator) {
            if (this@revealCircular.getBaseActivityOf().isAlive()) {
                // startRadius 0 means this was a reveal, so the view stays visible; otherwise it
                // ends invisible. Cancel applies the same end state as a normal finish.
                this@revealCircular.visibility =
                    if (startRadius == 0f) View.VISIBLE else View.INVISIBLE
            }
            callback?.invoke(AnimEvent.CANCEL)
        }

        override fun onAnimationEnd(animation: Animator) {
            if (this@revealCircular.getBaseActivityOf().isAlive()) {
                this@revealCircular.visibility =
                    if (startRadius == 0f) View.VISIBLE else View.INVISIBLE
            }
            callback?.invoke(AnimEvent.END)
        }

        override fun onAnimationRepeat(animation: Animator) {
            callback?.invoke(AnimEvent.REPEAT)
        }
    })
    // The interpolator is set before start, so it governs the whole run.
    animator.interpolator = LinearInterpolator()
    // Unlike animateProperty there is no host binding here, so ACTIVE_DESTROY is never reported
    // and the animator always starts.
    animator.start()
    return animator
}
