/*
 * Debounced click handler for the coupon dialog: it closes the dialog, then in a coroutine on the
 * activity fetches a coupon password text for the URL, copies it, schedules a full-screen ad, and
 * opens the coupon page through AppNavigator.
 */
package com.lt.zhaoquanshenqi.base

import android.view.View
import app.ads.AdManager
import app.widget.DebouncedClickListener
import app.common.AppNavigator
import app.common.ClipboardUtil
import app.common.DialogHelper
import app.core.AppContext
import app.core.CoroutineLauncher
import app.ui.requestWithRetry

/**
 * time goes to DebouncedClickListener; BaseActivity passes 500.
 */
class CouponClickListener(
    time: Int,
    private val dialog: BaseDialog,
    private val activity: BaseActivity,
    private val url: String
) :
    DebouncedClickListener(time) {
    override fun onDebouncedClick(v: View) {
        DialogHelper.dismissSafely(dialog)
        activity.launchCoroutine {
            //转换链接，获取要复制的文本
            val call = AppContext.apiService.goodsQuery_getCouponToPassword(url, hasCoupon = false)
            val taoWord = requestWithRetry(call)
            // Recorded before copying, so BaseActivity's next clipboard check sees this text as
            // already handled and does not open the coupon dialog for the app's own copy.
            BaseActivity.clipboardText = taoWord
            //复制文本
            ClipboardUtil.setText(activity, taoWord)
            //10 秒后加载全屏视频
            CoroutineLauncher.launchDelayed(10000L) {
                // Runs 10 s after the copy, independent of this activity's scope.
                AdManager.loadFullScreenVideo()
            }
            AppNavigator.openTaobaoCoupon(activity)
        }
    }

}
