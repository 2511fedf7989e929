// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

import android.content.Context

class TTAdManager {
    /** Every load of the returned loader answers at once through its listener's failure callback. */
    fun createAdNative(context: Context): TTAdNative = object : TTAdNative {
        override fun loadFullScreenVideoAd(slot: AdSlot, listener: TTAdNative.FullScreenVideoAdListener) {
            listener.onError(NO_AD, NO_AD_MSG)
        }

        // The timeout is ignored here, unlike the SDK, which bounds the load by it.
        override fun loadSplashAd(slot: AdSlot, listener: TTAdNative.CSJSplashAdListener, timeout: Int) {
            listener.onSplashLoadFail(CSJAdError(NO_AD, NO_AD_MSG))
        }
    }

    private companion object {
        const val NO_AD = -1
        const val NO_AD_MSG = "no ad: ad SDK stand-in"
    }
}
