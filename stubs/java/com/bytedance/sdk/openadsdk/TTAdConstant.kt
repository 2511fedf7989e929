// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

object TTAdConstant {
    const val TITLE_BAR_THEME_DARK = 1
    const val NETWORK_STATE_MOBILE = 1
    const val NETWORK_STATE_2G = 2
    const val NETWORK_STATE_3G = 3
    const val NETWORK_STATE_WIFI = 4
    const val NETWORK_STATE_4G = 5
    const val NETWORK_STATE_5G = 6
    const val VERTICAL = 1

    enum class RitScenes { GAME_GIFT_BONUS }
}
