/*
 * Shows the help screen with a translucent status bar drawn over the content.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.os.Bundle
import android.widget.ImageView
import app.common.StatusBarUtil
import app.ui.setTopMargin
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity

class HelpA : BaseActivity() {
    override fun createContentView(savedInstanceState: Bundle?): Int {
        return R.layout.a_help
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucent(this, true)

        val llLeft = this.findViewById<ImageView>(R.id.llLeft)
        // Shifts the back button down by the status bar height so it sits below the bar, not under
        // it.
        llLeft.setTopMargin(StatusBarUtil.getStatusBarHeight())
    }
}
