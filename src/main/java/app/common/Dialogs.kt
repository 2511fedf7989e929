/*
 * Builds the app's dialogs: a two-button confirm dialog and list or full-screen dialogs through
 * DialogHelper, a loading dialog assembled in code, and wrappers that show or hide the wait dialog
 * of the activity on top of ActivityStack. The confirm and loading dialogs are shown before being
 * returned, and both return null for a finishing activity.
 */
package app.common

import android.app.Activity
import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AppDialog
import app.runtime.ActivityStack
import app.ui.createImageView
import app.ui.createLinearLayout
import app.ui.createTextView
import app.ui.dimenToPixelSize
import app.ui.getActivity
import app.ui.getColorRes
import app.ui.getResourceString
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.base.BaseDialog

fun Activity.showConfirmDialog(
    content: String,
    title: String = getResourceString(R.string.tips),
    leftBtn: String = getResourceString(R.string.done),
    isLeftBold: Boolean = true,
    isLeftColorBlue: Boolean = true,
    leftBindCall: ((View) -> Unit)? = null,
    listener: () -> Unit,
): Dialog? {
    // Returns null and shows nothing when the owning activity is already finishing.
    if (getActivity().isFinishing) return null
    // Declared before assignment so both callbacks can capture it and dismiss the dialog they
    // belong to.
    var dialog: Dialog? = null
    // The first button runs listener and then dismisses. The second button, labelled with the
    // cancel string, only dismisses, unless leftBindCall is given; leftBindCall then replaces that
    // dismiss entirely.
    dialog = DialogHelper.createConfirmDialog(this, title, content,
        leftBtn, {
            listener()
            DialogHelper.dismissSafely(dialog)
        }, getResourceString(R.string.cancel), leftBindCall ?: {
            DialogHelper.dismissSafely(dialog)
        }, isLeftBold, isLeftColorBlue, R.color.color_ff1185ff, R.color.color_333333)
    dialog?.show()
    return dialog
}

fun showLoadingDialog(context: Activity, msg: String?): Dialog? {
    // Nothing is shown on a finishing activity, and null is returned.
    if (context.isFinishing) return null
    // All views are created in code without a layout file; the icon and the message are stacked
    // vertically and centred on the dialog background.
    val tvMessage = context.createTextView()
    val linearLayout = context.createLinearLayout()
    val rootParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    val contentParam = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    linearLayout.setBackgroundResource(R.drawable.shape_dialog_bg)
    linearLayout.gravity = Gravity.CENTER
    linearLayout.orientation = LinearLayout.VERTICAL
    // Sizes come from dimen resources converted to pixels; the side padding and icon size are read
    // once and reused.
    val horizontal = dimenToPixelSize(R.dimen.dp18, context)
    val iconSize = dimenToPixelSize(R.dimen.dp30, context)
    linearLayout.setPadding(
        horizontal,
        dimenToPixelSize(R.dimen.dp21, context),
        horizontal,
        dimenToPixelSize(R.dimen.dp10, context)
    )

    val icon = context.createImageView()
    val iconParams = LinearLayout.LayoutParams(iconSize, iconSize)
    icon.setImageResource(R.mipmap.loding)
    // Index -1 appends, so the icon sits above the message that is added later.
    linearLayout.addView(icon, -1, iconParams)
    // A null or empty msg falls back to the loading string.
    val description = if (msg.isNullOrEmpty()) {
        getResourceString(R.string.loading)
    } else {
        msg
    }
    // The fixed id lets the message view be looked up later through R.id.tv_load_dialog.
    tvMessage.id = R.id.tv_load_dialog
    contentParam.apply {
        gravity = Gravity.CENTER_HORIZONTAL
        topMargin = dimenToPixelSize(R.dimen.dp9, context)
    }
    tvMessage.text = description
    tvMessage.setTextColor(getColorRes(R.color.color_ffffff))
    // The size is in dp rather than sp, so the message ignores the user's font scale.
    tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
    linearLayout.addView(tvMessage, -1, contentParam)
    linearLayout.layoutParams = rootParams
    return AppDialog(context, R.style.dialog).apply {
        setContentView(linearLayout)
        // Touching outside does not dismiss it. The dialog is already showing when it is returned.
        setCanceledOnTouchOutside(false)
        show()
    }
}

/**
 * Acts on the activity at the top of ActivityStack and does nothing when there is none.
 */
fun hideLoadingDialog() {
    val activity: BaseActivity? = ActivityStack.peekCurrent()
    activity?.dismissWaitDialog()
}

/**
 * Returns null when no activity is current.
 */
fun showMessage(msg: String?): Dialog? {
    val activity: BaseActivity? = ActivityStack.peekCurrent()
    // The current activity is read again on every call, so showMessage and hideLoadingDialog can
    // act on different activities if the top one changes in between.
    return activity?.showWaitDialog(msg)
}

/**
 * Shows layoutId in a full-screen dialog; init gets the dialog, its window and the window's decor
 * view (the inflated layout is inside it). Returns null, and init is not run, when the dialog has no
 * window.
 */
fun Activity.showFullScreenDG(layoutId: Int, init: (BaseDialog, Window, View) -> Unit): BaseDialog? {
    // window is filled in by the builder block. init reads it only after showDialog returns a
    // dialog, which assumes the block has already run by then.
    lateinit var window: Window
    return DialogHelper.showDialog(this, DialogHelper.DialogPosition.FullScreenPosition) {
        window = it
        it.setContentView(layoutId)
    }?.also { init(it, window, window.decorView) }
}

/**
 * Shows a dialog holding one RecyclerView as wide as the screen; init sets the list up.
 */
fun Activity.showRecyclerViewDG(init: RecyclerView.() -> Unit): BaseDialog? {
    // The RecyclerView is created before the dialog exists and is set as its content. init runs
    // only after showDialog returns, and it is skipped when showDialog returns null.
    val rv = RecyclerView(this)
    return DialogHelper.showDialog(this, DialogHelper.DialogPosition.MatchWidthPosition) {
        it.setContentView(rv)
    }?.also { rv.init() }
}
