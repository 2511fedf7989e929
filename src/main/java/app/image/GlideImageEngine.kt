package app.image

import G.S_2
import G.z__2

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.z_2
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper

/**
 * Glide图片加载引擎
 */
object GlideImageEngine : ImageEngine {

    /**
     * url may be null and is passed on as is.
     */
    override fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
        // Each method does nothing when the context fails this check.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        z_2
            .H(context!!)
            .S(url)
            .n_(imageView!!)
    }

    /**
     * maxWidth and maxHeight are passed on unchanged, with no check for zero or negative sizes.
     */
    override fun loadImage(
        context: Context?,
        imageView: ImageView?,
        url: String?,
        maxWidth: Int,
        maxHeight: Int
    ) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        z_2
            .H(context!!)
            .S(url)
            .w(maxWidth, maxHeight)
            .n_(imageView!!)
    }

    /**
     * imageView is non-null in this signature, so unlike loadImage it needs no !!.
     */
    override fun loadAlbumCover(context: Context?, url: String?, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        z_2
            .H(context!!)
            .X()
            .C_(url)
            .w(180, 180)
            .p(0.5f)
            .Oo(S_2(), z__2(8))
            .n_(imageView)
    }

    override fun loadGridImage(context: Context?, url: String?, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        z_2
            .H(context!!)
            .S(url)
            .w(200, 200)
            .x()
            .n_(imageView)
    }

    override fun pauseRequests(context: Context?) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        z_2.H(context!!).G()
    }

    override fun resumeRequests(context: Context?) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        z_2.H(context!!).H()
    }
}
