/*
 * Shows the about screen and wires debounced listeners for the privacy policy, the user agreement
 * and the app icon. Long-pressing the app name flips DebugConfig.isDebug, but only after icon taps
 * counted by AppIconClickListener have brought clickCount to the right value.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.common.debug
import app.server.DebugConfig
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity

class AboutMeA : BaseActivity() {
    override fun createContentView(savedInstanceState: Bundle?): Int {
        return R.layout.a_about_me
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "关于我们"
        val tvPrivacyPolicy = this.findViewById<TextView>(R.id.tvPrivacyPolicy)
        tvPrivacyPolicy.setOnClickListener(PrivacyPolicyClickListener(500, this))

        val tvUserProtocol = this.findViewById<TextView>(R.id.tvUserProtocol)
        tvUserProtocol.setOnClickListener(UserProtocolClickListener(500, this))

        val ivIcon = this.findViewById<ImageView>(R.id.ivIcon)
        ivIcon.setOnClickListener(AppIconClickListener(500, this))

        // 监听应用名称（长按开关debug模式）
        val tvChainName = this.findViewById<TextView>(R.id.tvChainName)
        tvChainName.setOnLongClickListener {
            // 图标被点击两次后才切换调试模式
            if (clickCount == 2) {
                DebugConfig.isDebug = !DebugConfig.isDebug
            }
            debug("AboutMeA.ContentCompose 64 : 长按了应用名")
            // Returning true marks the long click as consumed.
            true
        }
    }
    /**
     * Incremented by AppIconClickListener on each debounced icon tap; the long-press toggle acts
     * only while it is exactly 2, so a third tap stops it.
     */
    var clickCount = 0
}
