package com.lt.zhaoquanshenqi._work.setting

import android.view.View
import app.common.AppNavigator
import app.widget.DebouncedClickListener
import com.lt.zhaoquanshenqi.base.BaseActivity

/**
 * 隐私政策点击监听器
 */
class PrivacyPolicyClickListener(
    delay: Int,
    private val activity: BaseActivity
) : DebouncedClickListener(delay) {
    override fun onDebouncedClick(v: View) {
        // Opens the privacy policy, using the settings or about screen as the context.
        AppNavigator.openPrivacyPolicy(activity)
    }
}
