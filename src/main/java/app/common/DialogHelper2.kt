package app.common

import android.app.Activity
import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.adapter.AppDialog
import app.runtime.ActivityStack
import app.ui.DimenUtils
import app.ui.ViewContextUtils
import app.ui.ViewFactory
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity

fun Activity.showConfirmDialog(
    content: String,
    title: String = DimenUtils.getResourceString(R.string.tips),
    leftBtn: String = DimenUtils.getResourceString(R.string.done),
    isLeftBold: Boolean = true,
    isLeftColorBlue: Boolean = true,
    leftBindCall: ((View) -> Unit)? = null,
    listener: () -> Unit,
): Dialog? {
    // Returns null and shows nothing when the owning activity is already finishing.
    if (ViewContextUtils.getActivity(this).isFinishing) return null
    // Declared before assignment so both callbacks can capture it and dismiss the dialog they
    // belong to.
    var dialog: Dialog? = null
    dialog = DialogUtils.showConfirmDialogLauncher(this, title, content,
        leftBtn, {
            listener()
            DialogUtils.dismissSafely(dialog)
        }, DimenUtils.getResourceString(R.string.cancel), leftBindCall ?: {
            DialogUtils.dismissSafely(dialog)
        }, isLeftBold, isLeftColorBlue, R.color.color_ff1185ff, R.color.color_333333)
    dialog?.show()
    return dialog
}

fun showLoadingDialog(context: Activity, msg: String?): Dialog? {
    // Nothing is shown on a finishing activity, and null is returned.
    if (context.isFinishing) return null
    val tvMessage = ViewFactory.createTextView(context)
    val linearLayout = ViewFactory.createLinearLayout(context)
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
    val horizontal = DimenUtils.dimenToPixelSize(R.dimen.dp18, context)
    val iconSize = DimenUtils.dimenToPixelSize(R.dimen.dp30, context)
    linearLayout.setPadding(
        horizontal,
        DimenUtils.dimenToPixelSize(R.dimen.dp21, context),
        horizontal,
        DimenUtils.dimenToPixelSize(R.dimen.dp10, context)
    )

    val icon = ViewFactory.createImageView(context)
    val iconParams = LinearLayout.LayoutParams(iconSize, iconSize)
    icon.setImageResource(R.mipmap.loding)
    linearLayout.addView(icon, -1, iconParams)
    // A null or empty msg falls back to the loading string.
    val description = if (msg.isNullOrEmpty()) {
        DimenUtils.getResourceString(R.string.loading)
    } else {
        msg
    }
    // The fixed id lets the message view be looked up later through R.id.tv_load_dialog.
    tvMessage.id = R.id.tv_load_dialog
    contentParam.apply {
        gravity = Gravity.CENTER_HORIZONTAL
        topMargin = DimenUtils.dimenToPixelSize(R.dimen.dp9, context)
    }
    tvMessage.text = description
    tvMessage.setTextColor(DimenUtils.getColorRes(R.color.color_ffffff))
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
    return activity?.showWaitDialog(msg)
}
