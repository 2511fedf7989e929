/*
 * Counts debounced icon taps into AboutMeA.clickCount and, while debug mode is on, also opens the
 * server address dialog.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.view.View
import app.server.DebugConfig
import app.server.ServerSelector
import app.widget.DebouncedClickListener

/**
 * APP图标点击监听器
 */
class AppIconClickListener(
    delay: Int,
    private val activity: AboutMeA
) : DebouncedClickListener(delay) {
    override fun onDebouncedClick(v: View) {
        activity.clickCount++
        
        if (DebugConfig.isDebug()) {
            ServerSelector.showAddressDialog(activity)
        }
    }
}
