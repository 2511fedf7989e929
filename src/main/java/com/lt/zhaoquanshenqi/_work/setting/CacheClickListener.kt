/*
 * Clears the cache on click behind a wait dialog, then resets the cache size label once
 * CacheManager reports completion.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.view.View
import android.widget.TextView
import com.lt.zhaoquanshenqi.R
import app.common.ToastHelper
import app.runtime.CacheManager
import app.widget.DebouncedClickListener

class CacheClickListener(delay: Int, val activity: SettingsA) : DebouncedClickListener(delay) {
    override fun onDebouncedClick(v: View) {
        activity.showWaitDialog()
        CacheManager.clearCache { // 清除完成后更新界面
            activity.bindLifecycle(activity) {
                activity.dismissWaitDialog()
                // Writes 0B into tvCache2, the label SettingsA fills with the measured cache size
                // at startup.
                activity.findViewById<TextView>(R.id.tvCache2).text = "0B"
                ToastHelper.showToast("清除缓存成功")
            }
        }
    }
}
