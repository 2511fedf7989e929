/*
 * Shows short messages either as a reused Toast or as a Snackbar on the current activity's root
 * view. The Snackbar is used when the device passes the support check and notifications are off.
 * showToast picks the path, isNotificationEnabled caches the notification state until resetFlag
 * clears it, and showSnackbar handles threading and a missing activity.
 */
package app.common

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.Toast
import app.core.AppContext
import app.core.CoroutineLauncher
import app.runtime.ActivityStack
import com.google.android.material.snackbar.Snackbar

object ToastHelper {
    /**
     * Created on the first showToast that takes the toast path. Later calls change its text and
     * show it again.
     */
    private var currentToast: Toast? = null

    /**
     * Evaluated once, on first use. It is true only when all four device checks are false.
     */
    private val supportCheck = lazy {
        !DeviceChecks.isEmulator() && !DeviceChecks.isRooted() && !DeviceChecks.isVirtual() && !DeviceChecks.isProxied()
    }
    // 延迟获取系统通知状态（带缓存）
    private var cachedFlag: Boolean? = null

    @JvmStatic
    @SuppressLint("ShowToast")
    fun showToast(message: String?) {
        if (currentToast == null) {
            // A null message reaches showSnackbar as an empty string and is then skipped.
            if (isSupported() && !isNotificationEnabled()) {
                showSnackbar(message.orEmpty())
            } else {
                CoroutineLauncher.launch {
                    currentToast = Toast.makeText(AppContext.get(), message, Toast.LENGTH_SHORT)
                    currentToast?.show()
                }
            }
        } else {
            if (isSupported() && !isNotificationEnabled()) {
                showSnackbar(message.orEmpty())
            } else if (AppContext.isMainThread) {
                currentToast?.setText(message)
                currentToast?.show()
            } else {
                CoroutineLauncher.launchNamed("default") {
                    currentToast?.setText(message)
                    currentToast?.show()
                }
            }
        }
    }

    fun isNotificationEnabled(): Boolean {
        cachedFlag?.let { return it }
        val enabled = PermissionHelper2.isNotificationEnabled(AppContext.get())
        cachedFlag = enabled
        return enabled
    }

    fun showSnackbar(text: String?) {
        // Null or empty text shows nothing.
        if (text.isNullOrEmpty()) return
        if (AppContext.isMainThread) {
            findRootView()?.apply {
                Snackbar.make(this, text, Snackbar.LENGTH_SHORT).show()
            }
        } else {
            CoroutineLauncher.launch {
                findRootView()?.apply {
                    Snackbar.make(this, text, Snackbar.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    private fun isSupported(): Boolean {
        return supportCheck.value
    }

    /**
     * Null when no activity is current, in which case no snackbar appears.
     */
    private fun findRootView(): ViewGroup? {
        val activity = ActivityStack.peekCurrent()
        return activity?.rootViewGroup
    }

    fun resetFlag() {
        cachedFlag = null
    }

    @JvmStatic
    fun showToastRes(res: Int) {
        showToast(AppContext.get().resources.getString(res))
    }

}
