/*
 * A click listener whose debounced clicks, with the given interval passed to its base class,
 * finish the given activity.
 */
package com.lt.zhaoquanshenqi._work.setting

import app.widget.DebouncedClickListener
import android.view.View

class FinishClickListener(
    intervalTime: Int,
    internal val activity: RecommendSettingA,
) : DebouncedClickListener(
    intervalTime
) {
    override fun onDebouncedClick(v: View) {
        activity.finish()
    }
}
