// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

import android.app.Activity

interface TTFullScreenVideoAd {
    fun showFullScreenVideoAd(activity: Activity, scenes: TTAdConstant.RitScenes, scenesName: String?)

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener)

    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }
}
