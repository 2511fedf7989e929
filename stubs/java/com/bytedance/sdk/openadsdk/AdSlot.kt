// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot

class AdSlot private constructor() {
    /** Takes the settings and drops them: the stand-in has no ad network to give them to. */
    class Builder {
        fun setCodeId(codeId: String) = this
        fun setOrientation(orientation: Int) = this
        fun setImageAcceptedSize(width: Int, height: Int) = this
        fun setMediationAdSlot(slot: MediationAdSlot) = this
        fun build() = AdSlot()
    }
}
