package com.lt.zhaoquanshenqi._work.setting

import android.view.View
import app.common.AppNavigator
import app.widget.DebouncedClickListener

/**
 * 隐私政策点击监听器
 */
class PrivacyPolicyClickListener(
    delay: Int,
    private val activity: AboutMeA
) : DebouncedClickListener(delay) {
    override fun onSingleClick(v: View) {
        // Opens the privacy policy, using the about screen as the context.
        AppNavigator.openPrivacyPolicy(activity)
    }
}
