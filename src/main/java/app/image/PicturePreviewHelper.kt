package app.image

import android.content.Context
import app.runtime.ActivityStack
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener

/**
 * 图片预览
 */
internal object PicturePreviewHelper {

    fun openPreview(startPosition: Int, photoPaths: List<String>) {

        // The preview is started from whichever activity is on top of ActivityStack.
        PictureSelector.create(ActivityStack.peekCurrent())
            .openPreview()
            .setImageEngine(GlideImageEngine)
            .setExternalPreviewEventListener(object : OnExternalPreviewEventListener {
                override fun onPreviewDelete(position: Int) {


                }

                override fun onLongPressDownload(context: Context?, media: LocalMedia?): Boolean {
                    return false
                }

            })
            .startActivityPreview(
                startPosition, false, photoPaths.map {
                    // Each path becomes a LocalMedia with only its path set. Order and start
                    // position follow photoPaths.
                    LocalMedia().apply {
                        path = it
                    }
                }.toCollection(ArrayList()))
    }

}
