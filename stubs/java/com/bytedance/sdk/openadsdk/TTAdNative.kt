// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

interface TTAdNative {
    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener)

    fun loadSplashAd(slot: AdSlot, listener: CSJSplashAdListener, timeout: Int)

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onFullScreenVideoAdLoad(fullVideoAd: TTFullScreenVideoAd?)
        fun onFullScreenVideoCached()
        fun onFullScreenVideoCached(fullVideoAd: TTFullScreenVideoAd?)
    }

    interface CSJSplashAdListener {
        fun onSplashLoadSuccess()
        fun onSplashLoadFail(error: CSJAdError?)
        fun onSplashRenderSuccess(ad: CSJSplashAd?)
        fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?)
    }
}
