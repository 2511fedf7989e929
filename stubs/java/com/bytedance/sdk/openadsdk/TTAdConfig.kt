// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig

class TTAdConfig private constructor() {
    /** Takes the settings and drops them: the stand-in has no ad network to give them to. */
    class Builder {
        fun appId(appId: String) = this
        fun useMediation(use: Boolean) = this
        fun useTextureView(use: Boolean) = this
        fun appName(name: String) = this
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun supportMultiProcess(support: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun themeStatus(status: Int) = this
        fun debug(debug: Boolean) = this
        fun setMediationConfig(config: MediationConfig) = this
        fun customController(controller: TTCustomController) = this
        fun build() = TTAdConfig()
    }
}
