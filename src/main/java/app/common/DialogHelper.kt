/*
 * Creates and configures dialogs for an Activity: a window-based dialog placed by a DialogPosition
 * preset, and a two-button confirm dialog built from the dialog_confirm layout. showDialog lets
 * the caller fill the window first, then applies the preset's size, gravity and animation; the
 * BottomPosition preset also turns taps outside the content into a dismissal. createCancelDialog
 * is createConfirmDialog with a fixed "取消" right button. Every dismissal made here goes through
 * dismissSafely.
 */
package app.common

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import app.adapter.AppDialog
import app.ui.asContainer
import app.ui.dpToPxInt
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseDialog
import com.lt.zhaoquanshenqi.base.MDialog

object DialogHelper {
    /**
     * Size, gravity and window animation for a dialog window; animation 0 means no custom
     * animation is set.
     */
    sealed class DialogPosition(val width: Int, val height: Int, val gravity: Int = Gravity.CENTER, val animation: Int = 0) {
        object WrapContentPosition : DialogPosition(
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            height = ViewGroup.LayoutParams.WRAP_CONTENT,
            gravity = Gravity.CENTER,
            animation = 0
        )

        object MatchWidthPosition : DialogPosition(
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.WRAP_CONTENT,
            gravity = Gravity.CENTER,
            animation = 0
        )

        /**
         * Fills the whole window with the content pinned to the bottom, so the transparent area
         * above it can catch taps that close the dialog.
         */
        object BottomPosition : DialogPosition(
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            gravity = Gravity.BOTTOM,
            animation = R.style.dialog_up_down_animation
        )

        object FullScreenPosition : DialogPosition(
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = ViewGroup.LayoutParams.MATCH_PARENT,
            gravity = Gravity.CENTER,
            animation = 0
        )
    }

    fun showDialog(
        activity: Activity,
        position: DialogPosition,
        initWindow: (Window) -> Unit
    ): BaseDialog? {
        // The window is configured after showChained returns; a dialog without a window is
        // dismissed and null is returned instead.
        val dialog = MDialog(activity, thisName = "initDialog").showChained()
        val window = dialog.getWindow()
        if (window == null) {
            dialog.dismiss()
            return null
        }
        // The callback runs before setLayout and setGravity, so the preset's size and gravity
        // override any the callback set, and content set here exists before the bottom-position
        // lookup below.
        initWindow.invoke(window)
        window.setLayout(position.width, position.height)
        window.setGravity(position.gravity)
        if (position.animation > 0) {
            window.setWindowAnimations(position.animation)
        }
        // Clearing this flag lets the dialog's editable views work with the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.setCanceledOnTouchOutside(true)

        // The presets are singleton objects, so this equality test selects exactly the bottom
        // preset.
        if (position == DialogPosition.BottomPosition) {
            //add touch listener to region outside of window
            val rootView = (window.decorView as ViewGroup).getChildAt(0).asContainer().getChildAt(0)
                .asContainer().getChildAt(0).apply {
                    // Walks three levels into the decor view to the content root and pins it to
                    // the bottom of its FrameLayout parent.
                    val params = layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.BOTTOM
                    layoutParams = params
                }

            (window.decorView as ViewGroup).setOnClickListener {
                onDismissClick(dialog, it)
            }

            // Setting a listener makes the content root clickable, so taps inside it are consumed
            // here and never reach the decor view's dismiss listener.
            rootView.setOnClickListener {
                ignoreClick(it)
            }
        }

        return dialog
    }

    private fun onDismissClick(alertDialog: BaseDialog, view: View) {
        dismissSafely(alertDialog)
    }

    private fun ignoreClick(view: View) {

    }


     /**
      * Returns null without building anything when the activity is finishing; otherwise returns a
      * created but not shown dialog that is 300dp wide and centered.
      */
     fun createConfirmDialog(
        activity: Activity, title: String,
        content: String, leftBtn: String,
        leftListener: (View) -> Unit, rightBtn: String,
        rightListener: ((View) -> Unit)?, showLine: Boolean,
        cancelable: Boolean,colorId:Int,rightColorId:Int
    ): Dialog? {
        if (activity.isFinishing) {
            return null
        }
        val view = View.inflate(activity, R.layout.dialog_confirm, null)
        val alertDialog = AppDialog(activity, R.style.dialog)
        alertDialog.setContentView(view)
        val btnLeft = view.findViewById<TextView>(R.id.dialog_left_btn)
        val btnRight = view.findViewById<TextView>(R.id.dialog_right_btn)
        val bottomLine = view.findViewById<View>(R.id.bottom_line)
        bottomLine.visibility = if (showLine) View.VISIBLE else View.GONE
        val tvTitle = view.findViewById<TextView>(R.id.dialog_title)
        tvTitle.text = title
        val tvContent = view.findViewById<TextView>(R.id.dialog_content)
        // An empty content string hides the content view instead of showing blank space.
        if (TextUtils.isEmpty(content)) {
            tvContent.visibility = View.GONE
        } else {
            tvContent.text = content
        }
        btnLeft.text = leftBtn
        btnLeft.setOnClickListener {
            leftListener.invoke(it)
        }
        btnLeft.setTextColor(activity.resources.getColor(colorId))
        // The right button's visibility follows showLine, the same flag as the divider.
        btnRight.visibility = if (showLine) View.VISIBLE else View.GONE
        btnRight.text = rightBtn
        // With no right listener, the right button simply dismisses the dialog.
        val followListener: (View) -> Unit = rightListener ?: { dismissSafely(alertDialog) }
        btnRight.setOnClickListener { followListener.invoke(it) }
        btnRight.setTextColor(activity.resources.getColor(rightColorId))
        val window = alertDialog.window
        val layoutParams =
            window!!.attributes
        layoutParams.width = 300.dpToPxInt(activity)
        window.setGravity(Gravity.CENTER)
        alertDialog.create()
        alertDialog.setCancelable(cancelable)
        return alertDialog
    }

    /**
     * The dismiss runs inside DrawGuard.protect; a null dialog does nothing.
     */
    fun dismissSafely(dialog: DialogInterface?) {
        DrawGuard.protect {
            dialog?.dismiss()
        }
    }
/*
 @param activity 上下文
 @param title 对话框标题
 @param content 对话框内容
 @param leftColorId 确定按钮文字颜色
 @param leftBtn 确定按钮文本
 @param leftListener 确定按钮回调
 */
fun createCancelDialog(
    activity: Activity,
    title: String,
    content: String,
    leftColorId: Int,
    leftBtn: String,
    leftListener: (View) -> Unit

): Dialog? {
    // Passes a null right listener, so "取消" just dismisses; showLine true makes the right button
    // visible, the dialog is cancelable, and the right text uses color_333333.
    return createConfirmDialog(
        activity,
        title,
        content,
        leftBtn,
        leftListener,
        "取消",
        null,
        true,
        true,
        leftColorId,R.color.color_333333
    )
}
}
