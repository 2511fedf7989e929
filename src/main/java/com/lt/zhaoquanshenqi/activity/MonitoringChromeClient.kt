/*
 * Turns on Bugly's JavaScript monitoring for the WebView on every page-load progress update.
 */
package com.lt.zhaoquanshenqi.activity

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.tencent.bugly.crashreport.CrashReport

class MonitoringChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        CrashReport.setJavascriptMonitor(view, true)
    }
}
