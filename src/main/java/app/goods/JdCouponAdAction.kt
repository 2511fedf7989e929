/*
 * A function object that asks AdManager to load a full-screen video ad on every invoke.
 */
package app.goods

import app.ads.AdManager

/**
 * Scheduled after the JD coupon path; loads a full-screen video ad.
 */
internal object JdCouponAdAction : () -> Unit {
    override fun invoke() {
        AdManager.loadFullScreenVideo()
    }
}
