package app.image

import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import app.common.PermissionHelper2.PermissionCallback
import app.common.PermissionHelper
import app.common.PermissionTips
import app.common.launchOnIo
import app.common.withMain
import app.core.AppContext
import app.runtime.ActivityStack
import app.server.StorageUtils
import app.common.FileUtils
import app.ui.createLazy
import app.ui.getColorRes
import app.ui.getResourceString
import app.ui.jumpForResult
import app.ui.resolveContentUri
import com.lt.zhaoquanshenqi.app.App
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.base.ComponentHost
import com.luck.picture.lib.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The colour, string and dp lookups in this block run when createLazy evaluates it.
 * getDefaultStyle reads the result through value.
 */
private val defaultStyleLazy = createLazy {
    PictureSelectorStyle().apply {

        val mainStyle = SelectMainStyle().apply {
            isSelectNumberStyle = true //选择框 是否显示数字
            isPreviewSelectNumberStyle = false
            isPreviewDisplaySelectGallery = true
            selectBackground = R.drawable.ps_default_num_selector
            previewSelectBackground = R.drawable.ps_preview_checkbox_selector
            selectNormalBackgroundResources = R.drawable.ps_select_complete_normal_bg
            selectNormalTextColor = getColorRes(R.color.ps_color_53575e)
            selectNormalText = getResourceString(R.string.ps_send)
            adapterPreviewGalleryBackgroundResource = R.drawable.ps_preview_gallery_bg
            // With no context, the density comes from the top activity or the application context.
            // At density 3.0 this is 156 px.
            adapterPreviewGalleryItemSize = 52.dpToPxInt()
            previewSelectText = getResourceString(R.string.ps_select)
            previewSelectTextSize = 14
            previewSelectTextColor = getColorRes(R.color.ps_color_white)
            previewSelectMarginRight = 6.dpToPxInt()
            selectBackgroundResources = R.drawable.ps_select_complete_bg
            selectText = getResourceString(R.string.ps_send_num)
            selectTextColor = getColorRes(R.color.ps_color_white)
            mainListBackgroundColor = getColorRes(R.color.ps_color_black)
            isCompleteSelectRelativeTop = true
            isPreviewSelectRelativeBottom = true
            isAdapterItemIncludeEdge = false
        }

        val titleBarStyle = TitleBarStyle().apply {
            isHideCancelButton = true
            isAlbumTitleRelativeLeft = true
            titleAlbumBackgroundResource = R.drawable.ps_album_bg
            titleDrawableRightResource = R.drawable.ps_ic_grey_arrow
            previewTitleLeftBackResource = R.drawable.ps_ic_normal_back
        }

        val bottomNavBarStyle = BottomNavBarStyle().apply {
            bottomPreviewNarBarBackgroundColor = getColorRes(R.color.ps_color_half_grey)
            bottomPreviewNormalText = getResourceString(R.string.ps_preview)
            bottomPreviewNormalTextColor = getColorRes(R.color.ps_color_9b)
            bottomPreviewNormalTextSize = 16
            isCompleteCountTips = false
            bottomPreviewSelectText = getResourceString(R.string.ps_preview_num)
            bottomPreviewSelectTextColor = getColorRes(R.color.ps_color_white)
        }

        this.titleBarStyle = titleBarStyle
        bottomBarStyle = bottomNavBarStyle

        selectMainStyle = mainStyle
    }
}

/**
 * The density source is the explicit context first, then the top activity, then AppContext. For
 * example, 6 at density 2.75 gives 16.5.
 */
fun Number.dpToPx(context: Context? = null): Float =
    toFloat() * (context
        ?: ActivityStack.peekCurrent()
        ?: AppContext.get()
        ).resources.displayMetrics.density

/**
 * toInt truncates, so 16.5 px becomes 16.
 */
fun Number.dpToPxInt(context: Context? = null): Int = dpToPx(context).toInt()

fun getSelectorStyle(): PictureSelectorStyle {
    return getDefaultStyle()
}

private fun getDefaultStyle(): PictureSelectorStyle = defaultStyleLazy.value

/**
 * 【打开相册】
 */
fun BaseActivity.openGallery(
    maxCount: Int,
    isCrop: Boolean = false,
    config: IntRange? = null,
    isCompress: Boolean = true,
    isDisplayCamera: Boolean = true,
    callback: (BaseActivity, List<String>) -> Unit,
) {
    // The camera permission is requested only when the camera entry is shown in the gallery.
    PermissionHelper.requestPermissions(
        this,
        object : PermissionCallback() {
            override fun onPermissionRationale(permission: String) {
                with(PermissionHelper) { showPermissionFailure(permission) }
            }

            override fun onPermissionDenied(permission: String) {
                val title = String.format(
                    "在设置-应用-${App.appName}-权限中开启%s权限，以正常使用该功能",
                    PermissionTips.permissionName(permission)
                )
                PermissionHelper.showPermissionDialog(this@openGallery, title)
                PermissionHelper.setActivityClasses(this, this@openGallery::class.java)
            }

            override fun onGranted(host: ComponentHost) {
                // The cast requires the granted host to be a BaseActivity. Any other ComponentHost
                // throws ClassCastException here.
                host as BaseActivity
                // The cache root is made to exist before the picker opens. cropImage writes its
                // output there.
                FileUtils.ensureDirectory(StorageUtils.cacheRoot())
                PictureSelector.create(this@openGallery)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideImageEngine)
                    .setFilterMaxFileSize(1024)
                    .isGif(false)
                    .isFilterSizeDuration(true)
                    .setRecordVideoMaxSecond(60)//录视频大小 秒
                    .isDirectReturnSingle(false)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .isSelectZoomAnim(true)
                    .setSelectorUIStyle(getSelectorStyle())
                    .isWithSelectVideoImage(true)
                    .setMaxSelectNum(maxCount)
                    .setMinSelectNum(1)
                    .setMaxVideoSelectNum(maxCount)
                    .setMinVideoSelectNum(1)
                    .isMaxSelectEnabledMask(true)
                    .setImageSpanCount(4)
                    .isEmptyResultReturn(false)
                    .setSelectionMode(if (maxCount == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE)
                    .isPreviewImage(true)
                    .isPreviewVideo(true)
                    .isPreviewAudio(true)
                    .isPreviewFullScreenMode(true)
                    .isCameraForegroundService(true)
                    .isVideoPauseResumePlay(true)
                    .isOpenClickSound(false)
                    .isAutomaticTitleRecyclerTop(true)
                    .isAutoVideoPlay(true)
                    .isDisplayCamera(isDisplayCamera)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            // A null or empty result returns early, so callback never receives an
                            // empty list. Without cropping, it gets exactly one path per selected
                            // item.
                            if (result.isNullOrEmpty()) return
                            // Path resolving, cropping and compressing run on the IO coroutine.
                            // Only the callback is switched back to the main thread.
                            launchOnIo {
                                // 先解析路径，再按需裁剪、压缩
                                val paths = result.map { resolveContentUri(it.path) }.let { raw ->
                                    if (isCrop) raw.map { suspendCoroutine { cro -> host.cropImage(File(it), config?.start ?:2,config?.last ?: 3) { activity, path -> cro.resume(path) } } } else raw
                                }.let { paths ->
                                    // 压缩后沿用原路径
                                    if (isCompress) paths.map { ImageCompressor.compressFile(host, it); it } else paths
                                }
                                withMain { callback(host, paths) }
                            }
                        }

                        override fun onCancel() {}
                    })
            }
        },
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.mediaImagesPermission
        } else {
            PermissionHelper.storagePermissions
        },
        if (isDisplayCamera) PermissionHelper.cameraPermission else ""
    )
}


/**
 * 【裁剪图片】
 */
fun BaseActivity.cropImage(image: File,aspectX: Int,aspectY: Int, maxWidth: Int? = null, maxHeight: Int? = null, callback: (BaseActivity, String) -> Unit) {
    // The output goes to the cache root, named as the current milliseconds followed by "crop.png".
    val destinationFile = File(FileUtils.ensureDirectory(StorageUtils.cacheRoot()), "${System.currentTimeMillis()}crop.png")
    val inputUri = Uri.fromFile(image)
    val outUri = Uri.fromFile(destinationFile)
    val intent = UCrop.of(inputUri, outUri)
        .getIntent(this)
    jumpForResult(intent) {
        // If no result intent comes back (the crop was cancelled), callback gets the uncropped image.
        if (it == null) return@jumpForResult callback(this, image.path)
        // The output URI's path is passed through resolveContentUri before it reaches callback.
        UCrop.getOutput(it)?.path?.let {
            val croppedImage = resolveContentUri(it)
            callback(this, croppedImage)

        }
    }
}
