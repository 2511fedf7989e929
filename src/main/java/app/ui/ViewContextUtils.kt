/*
 * Finds the Activity behind a View or Context and reads or sets visibility, margins and text.
 * getActivity unwraps ContextWrapper layers, and the View and BaseActivity helpers all go through
 * it, so a context with no Activity underneath makes them throw ClassCastException.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lt.zhaoquanshenqi.base.BaseActivity

fun View.getActivityOf(): Activity {
    return context.getActivity()
}

fun View.getBaseActivityOf(): BaseActivity {
    return context.toBaseActivity()
}

/**
 * @receiver Context 所属的Activity必须是BaseActivity
 * @return BaseActivity
 */
fun Context.toBaseActivity(): BaseActivity {
    return getActivity() as BaseActivity
}


fun Context.getActivity(): Activity {
    var cw: Context = this
    // The loop stops at the first Activity or at a context that is not a wrapper; in the latter
    // case the cast below throws.
    while (cw !is Activity && cw is ContextWrapper) {
        cw = cw.baseContext
    }
    return cw as Activity
}

val View.isVisible get() = visibility == View.VISIBLE

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun TextView.getTextString(): String {
    return text.toString()
}

fun View.setTopMargin(topMargin: Int) {
    val lp = layoutParams as? ViewGroup.MarginLayoutParams
    // This does nothing when the view has no layout params or they carry no margins.
    lp?.topMargin = topMargin
}

/**
 * The view as a ViewGroup; throws ClassCastException when it is not one.
 */
fun View.asContainer(): ViewGroup = this as ViewGroup
