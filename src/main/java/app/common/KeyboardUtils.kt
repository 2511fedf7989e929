/*
 * Shows and hides the soft keyboard through InputMethodManager; on each ACTION_DOWN,
 * hideKeyboardOnTouch checks whether the touch falls outside the focused EditText and, if so,
 * hides the keyboard.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    public fun hideKeyboardOnTouch(activity: Activity, ev: MotionEvent) {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = activity.currentFocus
            // isTouchOutside returns false for a null or non-EditText focus, so hideKeyboard is
            // never reached with null from here.
            if (isTouchOutside(v, ev)) {
                hideKeyboard(v)
            }
        }
    }

    public fun showKeyboard(mEditText: EditText) {
        // Focus is requested first so the input method targets this field.
        mEditText.requestFocus()

        val imm: InputMethodManager? =
                mEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as? InputMethodManager
        //弹出输入法
        if (imm != null) {
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        }

    }

    public fun isTouchOutside(view: View?, event: MotionEvent): Boolean {
        // Check if the current focus belongs to EditText
        if (view is EditText) {
            val scrcoords = intArrayOf(0, 0)
            view.getLocationInWindow(scrcoords)
            val x = scrcoords[0]
            val y = scrcoords[1]
            // Check if touch action is outside the EditText hight and width
            return (!(event.x > x)
                    || !(event.x < x + view.width)
                    || !(event.y > y) || !(event.y < y + view.height))
        }
        return false
    }

    public fun hideKeyboard(view: View?) {
        val imm: InputMethodManager? =
                view!!.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as? InputMethodManager
        // Hide keyboard
        if (imm != null) {
            // The keyboard is hidden only while the input method is active, using the view's
            // application window token.
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(
                        view.applicationWindowToken,
                        0
                )
            }
        }

    }
}
