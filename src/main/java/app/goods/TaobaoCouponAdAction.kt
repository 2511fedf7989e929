/*
 * A callable object; each invoke triggers AdManager.loadFullScreenVideo.
 */
package app.goods

import app.ads.AdManager

/**
 * Same ad load, scheduled after the Taobao copy path.
 */
internal object TaobaoCouponAdAction : () -> Unit {
    override fun invoke() {
        AdManager.loadFullScreenVideo()
    }
}
