// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk.mediation.init

class MediationConfig private constructor() {
    class Builder {
        fun setHttps(https: Boolean) = this
        fun build() = MediationConfig()
    }
}
