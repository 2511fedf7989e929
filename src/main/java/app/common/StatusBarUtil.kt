/*
 * Adjusts an activity's status bar: its colour, dark icons, drawing content beneath a transparent
 * bar, and reading the bar's height from framework resources.
 */
package app.common

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.core.AppContext

object StatusBarUtil {
    fun setColor(activity: Activity, colorRes: Int) {
        // This flag must be set for statusBarColor to take effect.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    /** Dark status bar icons, for light bar colours. */
    fun setLightMode(activity: Activity) {
        val decorView = activity.window.decorView
        // The flag is ORed in, so earlier flags stay set.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** Lays the content out under a transparent status bar; lightMode gives dark icons. */
    fun setTranslucent(activity: Activity, lightMode: Boolean) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (lightMode) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // This assigns rather than ORs, so it replaces all earlier flags; with lightMode false, a
        // light mode set earlier by setLightMode is cleared.
        window.decorView.systemUiVisibility = flags
    }

    fun getStatusBarHeight(): Int {
        val resources = AppContext.get().resources
        // Looks up the framework's dimen by name; an id of 0 means none was found, and 0 px is
        // returned.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
