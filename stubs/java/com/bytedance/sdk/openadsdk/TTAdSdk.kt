// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

import android.content.Context

object TTAdSdk {
    private var initSuccess = false

    interface Callback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    /**
     * Does nothing with the config here, whereas the SDK sets itself up from it.
     */
    fun init(context: Context, config: TTAdConfig) {
    }

    fun start(callback: Callback) {
        initSuccess = true
        callback.success()
    }

    fun isInitSuccess(): Boolean = initSuccess

    fun getAdManager(): TTAdManager = TTAdManager()
}
