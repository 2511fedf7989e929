/*
 * Splash screen that forwards to MainActivity: one coroutine, finishJob, shows the privacy dialog,
 * starts MainActivity and finishes after a short pause. When a stored splash flag is set,
 * finishJob first waits 3 s while showSplashAd cancels it and hands control to AdManager's splash
 * ad. The ad's callback, jumpAndFinish, then makes the jump instead.
 */
package com.lt.zhaoquanshenqi.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.View
import app.ads.AdManager
import app.common.PrefsStore
import app.guide.GuideDialogs
import app.server.PageIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi._work.home.MainActivity
import com.lt.zhaoquanshenqi.base.BaseActivity

/**
 * 启动页
 */
class LaunchActivity : BaseActivity() {

    private lateinit var finishJob: Job // 跳转主页并关闭启动页的任务，加载开屏广告时取消

    override fun isStatusBarEnabled(): Boolean = false // 不使用状态栏

    override fun createContentView(savedInstanceState: Bundle?): Int = R.layout.activity_launch

    // 启动时设置禁止返回
    override fun onBackPressed() = Unit

    override fun initViews(savedInstanceState: Bundle?) {
        // 不是任务栈根且由桌面图标启动时直接关闭，避免重复打开启动页
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                // Only a plain launcher start (MAIN action plus LAUNCHER category) on top of an
                // existing task is dropped; other intents carry on.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }

        // 设置线程优先级为最高
        Thread.currentThread().priority = Thread.MAX_PRIORITY
        Process.setThreadPriority(-20)

        // 隐藏导航栏（沉浸模式）
        val attributes = window.attributes
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        window.setAttributes(attributes)

        // This must be assigned before showSplashAd runs, because that reads the lateinit
        // finishJob to cancel it. When the splash flag is set, the 3 s delay leaves time for that
        // cancel.
        finishJob = launchCoroutine {
            // With the flag off there is no delay and no ad, so the privacy dialog and the jump
            // follow at once.
            if (PrefsStore.getBoolean(PageIds.splashFlagKey(), false)) {
                delay(3000)
            }
            GuideDialogs.showPrivacyDialog(this@LaunchActivity)
            startActivity(Intent(this@LaunchActivity, MainActivity::class.java).apply {
                if (this@LaunchActivity !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
            withContext(Dispatchers.Main) {
                delay(100)
                finish()
            }
        }!!
        if (!PrefsStore.getBoolean(PageIds.splashFlagKey(), false)) {
            return
        }
        showSplashAd()
    }

    /**
     * Given to AdManager as the callback that ends the splash, this empties rootViewGroup, the
     * container passed to loadSplashAd, before finishing.
     */
    private fun jumpAndFinish() {
        // 跳转到主页面
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)

        // 关闭启动页
        rootViewGroup.removeAllViews()
        finish()
    }

    // 取消跳转任务并加载开屏广告
    private fun showSplashAd() {
        launchCoroutine {
            // If finishJob is still in its 3 s delay, the cancel stops it there, so neither the
            // privacy dialog nor the default jump happens.
            finishJob.cancel()
            // 加载开屏
            AdManager.loadSplashAd(
                this@LaunchActivity,
                ::jumpAndFinish,
                rootViewGroup,
                {})
        }
    }
}
