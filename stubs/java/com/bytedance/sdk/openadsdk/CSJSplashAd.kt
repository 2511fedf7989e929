// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

import android.view.View

interface CSJSplashAd {
    val interactionType: Int
    val splashView: View?

    fun setSplashAdListener(listener: SplashAdListener)

    interface SplashAdListener {
        fun onSplashAdShow(ad: CSJSplashAd?)
        fun onSplashAdClick(ad: CSJSplashAd?)
        fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int)
    }
}
