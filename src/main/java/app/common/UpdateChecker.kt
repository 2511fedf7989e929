/*
 * Checks the server for a newer app version inside the activity's coroutine and, when one applies,
 * shows a non-cancelable dialog offering update or dismissal. Automatic checks retry on errors and
 * skip a version the user has already dismissed. Manual checks (isClick) always show the dialog
 * for a newer version and confirm by toast when the app is up to date.
 */
package app.common

import android.view.View
import android.view.Window
import android.widget.TextView
import app.core.AppContext
import app.server.PageIds
import app.ui.requestWithResource
import app.ui.requestWithRetry
import app.update.UpdateDownloader
import app.widget.DebouncedClickListener
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.model.UpdateBean
import com.lt.zhaoquanshenqi.view.PreviewTextView

object UpdateChecker {

    fun checkUpdate(activity: BaseActivity, isClick: Boolean = false) {
        // Nothing happens unless the updateTip preference is true, and it defaults to false.
        if(!PrefsStore.getBoolean(PageIds.updateTip(),false)){
            return
        }
        activity.launchCoroutine {
            val call = AppContext.apiService.updateApp_getNewVersion()
            // Automatic checks use requestWithRetry with a handler that returns true for every
            // error; manual checks use requestWithResource.
            val data:UpdateBean? = if(!isClick) requestWithRetry(call){
                        code: Int, msg: String, e: Throwable? -> true
                }else{
                    requestWithResource(call)
                }
            // A null result shows the up-to-date toast even on an automatic check.
            if (data == null) {
                ToastHelper.showToast("已是最新版本了")
                return@launchCoroutine
            }
            if (data.versionCode <= AppLauncher.versionCode) {
                if(isClick) ToastHelper.showToast("已是最新版本了")
                return@launchCoroutine
            }
            // For automatic checks, a version is shown only if it is newer than the stored
            // dismissed one; for example, stored 12 and server 13 shows the dialog, while stored
            // 13 skips it.
            if (isClick || PrefsStore.getInt(PageIds.updateVersion(),0) < data.versionCode) {
                // 新版本
                if (activity.isFinishing) {
                    return@launchCoroutine
                }
                // This is assigned inside the initWindow callback, which runs before showDialog
                // returns a non-null dialog, so it is set whenever the let block runs.
                lateinit var window: Window
                DialogHelper.showDialog(activity,DialogHelper.DialogPosition.MatchWidthPosition) { dialogWindow ->
                    window = dialogWindow
                    dialogWindow.setContentView(R.layout.d_update_app)
                }?.let {
                    val contentView =window.decorView
                    it.setCancelable(false)
                    contentView.findViewById<TextView>(R.id.tvTitle).text = "发现新版本V${data.version}"
                    contentView.findViewById<TextView>(R.id.tvContent).text = data.content

                    data.file?.let { file->
                        val size = formatFileSize(file.fileSize)
                        contentView.findViewById<PreviewTextView>(R.id.tvUpdate).text = "立即更新($size)"
                    }

                    val tvDismiss = contentView.findViewById<TextView>(R.id.tvDismiss)
                    tvDismiss.setOnClickListener(object :
                        DebouncedClickListener(500) {
                        override fun onDebouncedClick(v: View) {
                            // Storing this versionCode makes later automatic checks skip it until
                            // a higher version appears.
                            PrefsStore.putInt(PageIds.updateVersion(),data.versionCode)
                            it.safeDismiss()
                        }
                    })

                    val tvUpdate = contentView.findViewById<PreviewTextView>(R.id.tvUpdate)
                    tvUpdate.setOnClickListener(object :
                        DebouncedClickListener(500) {
                        override fun onDebouncedClick(v: View) {
                            // The activity, version data and dialog go to UpdateDownloader, and
                            // this handler leaves the dialog open.
                            UpdateDownloader.download(activity,data,it)
                        }
                    })

                }
            }

        }
    }
}
