package com.lt.zhaoquanshenqi.base

import android.view.View
import app.ads.AdManager
import app.click.DebouncedClickListener
import app.common.AppNavigator
import app.common.ClipboardUtil
import app.common.DialogHelper
import app.runtime.apiService
import app.runtime.launchDelayed
import app.ui.awaitBody

/**
 * Time goes to DebouncedClickListener; BaseActivity passes 500.
 */
class CouponClickListener(
    Time: Int,
    private val dialog: BaseDialog,
    private val activity: BaseActivity,
    private val url: String
) :
    DebouncedClickListener(Time) {
    override fun onDebouncedClick(v: View) {
        DialogHelper.dismissSafely(dialog)
        activity.launchCoroutine {
            //转换链接，获取要复制的文本
            val call = apiService().convertLink(url, flag = false)
            val taoWord = call.awaitBody()
            // The copied text is stored before the clipboard is set, so the next onResume does not
            // treat it as a new link.
            BaseActivity.text = taoWord
            //复制文本
            ClipboardUtil.setText(activity, taoWord)
            //10 秒后加载全屏视频
            launchDelayed(10000L) {
                AdManager.loadFullScreenVideo()
            }
            AppNavigator.openShopApp(activity)
        }
    }

}
