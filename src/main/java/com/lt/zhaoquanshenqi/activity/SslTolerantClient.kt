/*
 * WebViewClient that lets the WebView load every link itself, since both URL-loading overloads
 * return false, and leaves SSL errors to the base class.
 */
package com.lt.zhaoquanshenqi.activity

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class SslTolerantClient : WebViewClient() {
    /**
     * The String overload is the older platform entry point and the request overload the newer
     * one, so both return the same answer.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return false
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // 证书校验失败时交由默认处理（取消加载）
        super.onReceivedSslError(view, handler, error)
    }
}
