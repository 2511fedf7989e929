// Stand-in for the Pangle (CSJ) ad SDK class of this name, which is not served: only the members
// app.ads.AdManager calls. It serves no ads: start reports success, every load reports failure.
package com.bytedance.sdk.openadsdk

abstract class TTCustomController {
    open fun isCanUseLocation(): Boolean = true

    open fun isCanUsePhoneState(): Boolean = true
}
