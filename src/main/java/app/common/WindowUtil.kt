/*
 * Applies window flags to an activity; with fullScreen false, the window is left as it is.
 */
package app.common

import android.app.Activity
import android.view.WindowManager

object WindowUtil {
    /** Sets up the activity's window; fullScreen hides the status bar. */
    fun setup(activity: Activity, fullScreen: Boolean) {
        if (fullScreen) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
