/*
 * Runs UpdateChecker.checkUpdate for the settings activity on each debounced click, passing true
 * as the second argument.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.view.View
import app.common.UpdateChecker
import app.widget.DebouncedClickListener

/** 检测更新 */
class VersionClickListener(delay:Int, val activity: SettingsA):DebouncedClickListener(delay) {
    override fun onDebouncedClick(v: View) {
        UpdateChecker.checkUpdate(activity, true)
    }
}
