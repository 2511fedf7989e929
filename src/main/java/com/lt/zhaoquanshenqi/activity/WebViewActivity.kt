/*
 * Shows the page named by the "url" extra, under the "title" extra, in one WebView that initViews
 * configures with the two clients from this package. The back key and left button step back
 * through page history before closing, while tvLeft finishes at once. Resume and pause hooks
 * toggle the WebView, its timers and JavaScript, and performClose detaches and destroys it.
 */
package com.lt.zhaoquanshenqi.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity

open class WebViewActivity : BaseActivity() {

    override fun createContentView(savedInstanceState: Bundle?): Int = R.layout.activity_web_view

    override fun handleBackPressed() {
        // 网页可以后退时先后退
        if (findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.handleBackPressed()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvLeft)?.setText(R.string.close)
        findViewById<TextView>(R.id.tvLeft)?.setOnClickListener { onCloseClick(it) }

        val intent = intent
        // A missing url extra becomes an empty string in loadUrl below; a null title leaves the
        // title text empty.
        val mUrl = intent.getStringExtra("url")
        val mTitle = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tvTitle)?.text = mTitle
        findViewById<LinearLayout>(R.id.llLeft)?.setOnClickListener { onLeftClick(it) }
        val settings: WebSettings = findViewById<WebView>(R.id.webView).settings
        settings.allowFileAccess = false // 禁止加载本地文件
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW // 处理https和http共存问题，直接加载https和http混合内容
        settings.pluginState = WebSettings.PluginState.ON // 允许使用插件
        settings.loadsImagesAutomatically = true // 自动加载图片
        settings.setSupportZoom(true) // 支持缩放，默认为true。是下面那个的前提
        settings.builtInZoomControls = true // 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.useWideViewPort = true // 支持viewport标签指定的页面宽度
        settings.loadWithOverviewMode = true // 是否使用概览模式加载页面
        findViewById<WebView>(R.id.webView).webChromeClient = MonitoringChromeClient()
        findViewById<WebView>(R.id.webView).webViewClient = SslTolerantClient()
        findViewById<WebView>(R.id.webView).loadUrl(mUrl ?: "")
    }

    /**
     * Goes through the back key path, unlike tvLeft, which finishes directly.
     */
    private fun onLeftClick(view: View?) = onBackPressed()

    override fun onResumeExtra() {
        try {
            findViewById<WebView>(R.id.webView).resumeTimers()
            findViewById<WebView>(R.id.webView).onResume()
            // Each resume sets JavaScript off again, undoing the true set in onPauseExtra.
            findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = false // 禁用js脚本
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPauseExtra() { // 页面暂停时也暂停webview
        try {
            findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webView).onPause()
            // Timers are paused only while isAlive() holds; resumeTimers in onResumeExtra starts
            // them again.
            if (isAlive()) {
                findViewById<WebView>(R.id.webView).pauseTimers()
            } // 暂停webview的全局定时器
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCloseClick(view: View?) {
        finish()
    }

    // 移除并销毁WebView
    override fun performClose() {
        // The base close runs first; the WebView is then removed from its parent before being
        // destroyed. The cast requires a ViewGroup parent and throws if the view is already
        // detached.
        super.performClose()
        findViewById<WebView>(R.id.webView)?.apply {
            val viewGroup = parent as ViewGroup
            viewGroup.removeView(this)
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            removeAllViews()
            destroy()
        }
    }
}
