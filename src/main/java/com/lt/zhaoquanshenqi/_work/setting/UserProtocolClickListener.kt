/*
 * Opens the user agreement from the about screen when its link is tapped, ignoring repeat taps
 * within the given delay.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.view.View
import app.common.AppNavigator
import app.widget.DebouncedClickListener

/**
 * 用户协议点击监听器
 */
class UserProtocolClickListener(
    delay: Int,
    private val activity: AboutMeA
) : DebouncedClickListener(delay) {
    override fun onDebouncedClick(v: View) {
        AppNavigator.openUserAgreement(activity)
    }
}
