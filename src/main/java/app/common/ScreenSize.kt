/*
 * Measures the display size once through an activity and keeps it for all later calls.
 */
package app.common

import android.app.Activity
import android.graphics.Point

object ScreenSize {
    private var width: Int = 0
    private var height: Int = 0

    private fun loadSize(activity: Activity) {
        // Re-measures only while either side is still zero. Values from the first successful
        // measurement are kept, whichever activity is passed later.
        if (width != 0 && height != 0) return
        val point = Point()
        // 获取屏幕的宽高
        activity.windowManager.defaultDisplay.getSize(point)
        width = point.x
        height = point.y
    }

    fun getHeight(activity: Activity): Int {
        loadSize(activity)
        return height
    }

    fun getWidth(activity: Activity): Int {
        loadSize(activity)
        return width
    }

}
