package com.lt.zhaoquanshenqi._work.setting

import android.view.View
import app.common.AppNavigator
import ui.DebouncedClickListener

/** 隐私条款 */
class PrivacyPolicyClickListener(delay:Int,val activity: SettingsA):DebouncedClickListener(delay) {
    /**
     * Opens the privacy policy with the settings activity as context.
     */
    override fun onDebouncedClick(v: View) {
        AppNavigator.openPrivacyPolicy(activity)
    }
}
