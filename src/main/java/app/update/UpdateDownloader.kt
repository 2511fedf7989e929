/*
 * Downloads an update package on the IO dispatcher inside the activity's coroutine and writes it
 * to filesDir, posting the percent to the wait dialog on the main thread. On success it dismisses
 * the update dialog and opens the installer. Any failure in the request or the copy is reported
 * and becomes a toast, and the update dialog stays open.
 */
package app.update

import android.content.Intent
import androidx.core.content.FileProvider
import app.common.DialogHelper
import app.common.ToastHelper
import app.common.reportException
import app.core.AppContext
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.base.BaseDialog
import com.lt.zhaoquanshenqi.model.UpdateBean
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the new version offered by [app.common.UpdateChecker] into the app's storage, showing
 * the progress in the wait dialog, then hands the file to the package installer.
 */
object UpdateDownloader {

    fun download(activity: BaseActivity, data: UpdateBean, dialog: BaseDialog) {
        // A null path fails at path!! inside the try below, so it ends in the failure toast like
        // any other error.
        val path = data.file?.path
        activity.launchCoroutine {
            activity.showWaitDialog("0%")
            val file = try {
                withContext(Dispatchers.IO) {
                    val response = AppContext.apiService.downloadFile(path!!).execute()
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        throw IllegalStateException("download failed: ${response.code()}")
                    }
                    // The total is the response's length when known, else the size the update data
                    // announced, else 0; a total of 0 keeps the shown percent at 0.
                    val total = body.contentLength().takeIf { it > 0 } ?: data.file?.fileSize ?: 0L
                    // The file is named by version code, so a second download of the same version
                    // writes over the first.
                    val target = File(activity.filesDir, "update_${data.versionCode}.apk")
                    body.byteStream().use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(8 * 1024)
                            var done = 0L
                            var shown = 0
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                // For example, total 4 000 000 and done 1 000 000 give 25. The cap
                                // at 100 covers a body longer than announced.
                                val percent = if (total > 0) (done * 100 / total).toInt().coerceAtMost(100) else 0
                                // Only a changed percent switches to the main thread, so the
                                // dialog is updated at most 101 times instead of once per 8 KB
                                // block.
                                if (percent != shown) {
                                    shown = percent
                                    withContext(Dispatchers.Main) { activity.showWaitDialog("$percent%") }
                                }
                            }
                        }
                    }
                    target
                }
            } catch (e: Exception) {
                reportException(e)
                null
            }
            activity.dismissWaitDialog()
            if (file == null) {
                ToastHelper.showToastRes(R.string.download_fail)
                return@launchCoroutine
            }
            DialogHelper.dismissSafely(dialog)
            install(activity, file)
        }
    }

    /** Starts the package installer on the downloaded file through the app's FileProvider. */
    private fun install(activity: BaseActivity, file: File) {
        val uri = FileProvider.getUriForFile(activity, "com.lt.zhaoquanshenqi.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }
}
