/*
 * Adapts Glide to the picture selector library's image-loading interface, so each load the library
 * asks for becomes a Glide request into an ImageView. Every method first checks the context with
 * ActivityCompatHelper and silently does nothing when the check fails, then forces the context
 * non-null.
 */
package app.image

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper

/**
 * Glide图片加载引擎
 */
object GlideImageEngine : ImageEngine {

    override fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide
            .with(context!!)
            .load(url)
            .into(imageView!!)
    }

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
        Glide
            .with(context!!)
            .load(url)
            .override(maxWidth, maxHeight)
            .into(imageView!!)
    }

    /**
     * Album covers load as bitmaps at 180x180, shrunk again by the 0.5 size multiplier, then
     * center-cropped and given corners of radius 8.
     */
    override fun loadAlbumCover(context: Context?, url: String?, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide
            .with(context!!)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .sizeMultiplier(0.5f)
            .transform(CenterCrop(), RoundedCorners(8))
            .into(imageView)
    }

    /**
     * Grid thumbnails are requested at 200x200 and center-cropped.
     */
    override fun loadGridImage(context: Context?, url: String?, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide
            .with(context!!)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .into(imageView)
    }

    /**
     * Pause and resume act on all requests of the request manager for this context, not on one
     * view.
     */
    override fun pauseRequests(context: Context?) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide.with(context!!).pauseRequests()
    }

    override fun resumeRequests(context: Context?) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide.with(context!!).resumeRequests()
    }
}
