/*
 * Checks and requests Android permissions, and resolves two custom entries (notifications and
 * installing apps) through a dialog and a system settings screen. Ordinary permissions go through
 * ActivityCompat with request code 221. The host must forward its result to
 * onRequestPermissionsResult before the stored callback runs. Every callback-based request has a
 * suspend twin that resumes on grant and cancels the caller's coroutine context on denial or
 * rationale. All requests share pendingCallback and savedArgs: requestPermissions fills them,
 * onRequestPermissionsResult consumes the callback, and openAppSettings replays the saved request
 * after the user returns from settings.
 */
package app.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.runtime.ActivityStack
import app.core.AppContext
import app.common.PermissionHelper2.PermissionCallback
import app.ui.findFragment
import app.ui.jumpForResult
import com.lt.zhaoquanshenqi.app.App
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.base.BaseFragment
import com.lt.zhaoquanshenqi.base.ComponentHost
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object PermissionHelper {

    /**
     * Permissions are typed Any so that one vararg entry can be a single permission string or a
     * List that is checked and requested as a group.
     */
    val calendarPermission: Any = Manifest.permission.READ_CALENDAR

    val cameraPermission: Any = Manifest.permission.CAMERA

    val contactsPermission: Any = Manifest.permission.READ_CONTACTS

    val locationPermission: Any = Manifest.permission.ACCESS_FINE_LOCATION

    val recordAudioPermission: Any = Manifest.permission.RECORD_AUDIO

    val phoneStatePermission: Any = Manifest.permission.READ_PHONE_STATE

    val smsPermission: Any = Manifest.permission.READ_SMS

    val externalStoragePermission: Any = Manifest.permission.READ_EXTERNAL_STORAGE

    /**
     * A group entry: checkPermissionsGranted needs every member granted, and requestPermissions
     * requests all members whenever any of them is missing.
     */
    val storagePermissions: Any =
        listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)


    val mediaImagesPermission: Any = Manifest.permission.READ_MEDIA_IMAGES

    val mediaVideoPermission: Any = Manifest.permission.READ_MEDIA_VIDEO

    val mediaAudioPermission: Any = Manifest.permission.READ_MEDIA_AUDIO

    val bodySensorsPermission: Any = Manifest.permission.BODY_SENSORS

    /**
     * Not system permissions: requestPermissions and checkPermissionsGranted match these two by
     * equality and route them to settings screens instead of the runtime permission dialog.
     */
    val notifyPermission: Any = "android.permission.custom.NOTIFY"
    val installAppPermission: Any = "android.permission.custom.INSTALL_APP"

    /**
     * Below API 26 this returns true without a check; from 26 it asks PackageManager whether this
     * app may request package installs.
     */
    fun canInstallApps(activity: FragmentActivity): Boolean {
        return if (Build.VERSION.SDK_INT < 26) {
            true
        } else
            activity.packageManager.canRequestPackageInstalls()
    }

    suspend fun requestNotificationAwait(
        active: ComponentHost,
        callBack: PermissionCallback? = null
    ) {
        // Suspends until the callback chain finishes; grant resumes the caller, while denial or
        // rationale cancels the caller's context so code after the await does not run.
        suspendCancellableCoroutine<Unit> { cont -> requestNotificationAccess(active, cont.asPermissionCallback(callBack)) }
    }

    /**
     * 请求通知提醒
     */
    fun requestNotificationAccess(active: ComponentHost, callBack: PermissionCallback) {
        // The host must already have an activity; a null baseActivity throws here.
        val activity = active.baseActivity!!
        if (areNotificationsEnabled(activity)) {
            callBack.onGranted(active)
            return
        }
        val intent = Intent()

        // Special ROMs get the app details screen; other devices get the per-app notification
        // settings screen, built differently before and after API 26.
        if (DeviceChecks.isSpecialRom()) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.parse("package:${activity.packageName}")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.applicationInfo.uid)
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            // Before API 26 the package and uid go in plain string extras keyed app_package and
            // app_uid, not Settings constants.
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        }
        showPermissionDialog(
            active,
            "在设置-应用-${App.appName}-通知中允许通知,以正常查看底部提示和通知栏通知",
            intent
        ) {
            // false means the user dismissed the dialog, which is reported as a rationale with an
            // empty permission name.
            if (it == false) {
                callBack.onPermissionRationale("")
            } else {
                try {
                    // On return, notification state is read again; the grant goes to the host
                    // passed back by jumpForResult, which may not be the original active.
                    active.jumpForResult(intent, false) {
                        val context = this.getContext() ?: AppContext.get()
                        if (areNotificationsEnabled(context))
                            callBack.onGranted(this@jumpForResult)
                        else
                            callBack.onPermissionDenied("")
                    }
                } catch (e: Exception) {
                    // If launching the notification screen throws, the app details screen opens
                    // instead and the same recheck runs on return.
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:${activity.packageName}")
                    active.jumpForResult(intent, false) {
                        val context = this.getContext() ?: AppContext.get()
                        if (areNotificationsEnabled(context))
                            callBack.onGranted(this@jumpForResult)
                        else
                            callBack.onPermissionDenied("")
                    }
                }
            }
        }
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }


    suspend fun requestInstallPermissionAwait(
        active: ComponentHost,
        callBack: PermissionCallback? = null
    ) {
        suspendCancellableCoroutine<Unit> { cont -> requestInstallPermission(active, cont.asPermissionCallback(callBack)) }
    }


    fun requestInstallPermission(active: ComponentHost, callBack: PermissionCallback) {
        val activity = active.baseActivity!!
        if (Build.VERSION.SDK_INT < 26 || activity.packageManager.canRequestPackageInstalls()) {
            callBack.onGranted(active)
        } else {
            // Unlike the notification path, a failed recheck here reports onPermissionRationale,
            // not onPermissionDenied.
            showPermissionDialog(
                activity,
                "在设置-应用-${App.appName}-权限中开启应用内安装权限，以正常使用版本更新功能"
            ) {
                if (it == false) {
                    callBack.onPermissionRationale("")
                } else {
                    val intent =
                        Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:${activity.packageName}")
                            )
                    active.jumpForResult(
                        intent,
                        false
                    ) {
                        if (canInstallApps(activity))
                            callBack.onGranted(this@jumpForResult)
                        else
                            callBack.onPermissionRationale("")
                    }
                }
            }
        }
    }

    suspend fun requestPermissionsAwait(
        active: ComponentHost,
        vararg permissions: Any,
        callBack: PermissionCallback? = null
    ) {
        suspendCancellableCoroutine<Unit> { cont -> requestPermissions(active, cont.asPermissionCallback(callBack), *permissions) }
    }

    fun requestPermissions(
        active: ComponentHost,
        mCallBack: PermissionCallback,
        vararg permissions: Any
    ) {
        // An empty request counts as fully granted at once.
        if (permissions.isEmpty()) {
            mCallBack.onGranted(active)
            return
        }
        // Runs in a coroutine because the custom requests and checkPermissionsGranted suspend.
        active.launchCoroutine {
            // With a single custom entry, its request runs here with mCallBack. Once granted, the
            // checks below find it granted and the empty list leads to onGranted.
            if (permissions.size == 1) {
                if (permissions[0] == notifyPermission) {
                    requestNotificationAwait(active, mCallBack)
                }
                if (permissions[0] == installAppPermission) {
                    requestInstallPermissionAwait(active, mCallBack)
                }
            }
            val permissionList =
                permissions.toMutableList()
            // With custom entries mixed in, each is removed and, if not already granted, requested
            // through the suspend path; a refusal cancels this coroutine, so the remaining runtime
            // permissions are never requested. Example: (notifyPermission, cameraPermission) with
            // notifications off shows the notification dialog first, and camera follows only if
            // notifications end up enabled.
            if (permissionList.contains(notifyPermission)) {
                permissionList.remove(notifyPermission)
                if (!checkPermissionsGranted(active.getContext() ?: AppContext.get(), notifyPermission)) {
                    requestPermissionsAwait(active, notifyPermission, callBack = mCallBack)
                }
            }
            if (permissionList.contains(installAppPermission)) {
                permissionList.remove(installAppPermission)
                if (
                    !checkPermissionsGranted(
                        active.getContext() ?: AppContext.get(),
                        installAppPermission
                    )
                ) {
                    requestPermissionsAwait(active, installAppPermission, callBack = mCallBack)
                }
            }
            val activity = active.baseActivity!!
            // Stored before any system request, so onRequestPermissionsResult and the settings
            // retry can find them. Only one request is held, so an overlapping call replaces it.
            pendingCallback = mCallBack
            savedArgs = permissionList.toTypedArray()

            val list = mutableListOf<String>()
            for (item in permissionList) {
                // Blank entries are skipped. A List entry is judged as a whole: with READ granted
                // but WRITE not, both storage strings are added.
                if (!TextUtils.isEmpty(item.toString())) {
                    if (!checkPermissionsGranted(activity, item)) {
                        if (item is List<*>) {
                            list.addAll(item.map { it.toString() })
                        } else {
                            list.add(item.toString())
                        }
                    }
                }
            }
            // If nothing is missing, the grant happens without a system dialog, and the pending
            // callback is cleared so a later result cannot fire it.
            if (list.isEmpty()) {
                pendingCallback = null
                mCallBack.onGranted(active)
            } else {
                // The host classes are recorded so that onRequestPermissionsResult can find a live
                // activity or fragment of the same class to pass to onGranted.
                if (active is BaseActivity) {
                    mCallBack.activityClass = active.javaClass
                } else if (active is BaseFragment) {
                    mCallBack.activityClass = active.baseActivity!!.javaClass
                    mCallBack.callerClass = active.javaClass
                }
                // Request code 221 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, list.toTypedArray(), 221)
            }
        }
    }

    /**
     * Shared by every request; holds at most one pending request at a time.
     */
    private var pendingCallback: PermissionCallback? = null
    private var savedArgs: Array<Any>? = null

    /**
     * Registers a callback and its host classes as pending without issuing a request; savedArgs is
     * left unchanged.
     */
    fun setActivityClasses(t: PermissionCallback?, baseActivityClass: Class<out BaseActivity>, c: Class<*>? = null) {
        t?.activityClass = baseActivityClass
        t?.callerClass = c
        pendingCallback = t
    }


    /**
     * Returns true only if every string is granted; the install check needs a current activity
     * from ActivityStack and returns false without one.
     */
    suspend fun checkPermissionsGranted(context: Context, permission: Any): Boolean {
        if (permission == notifyPermission) {
            return areNotificationsEnabled(context)
        }
        if (permission == installAppPermission) {
            val activity = ActivityStack.peekCurrent() ?: return false
            return canInstallApps(activity)
        }
        val list =
            if (permission is List<*>) {
                permission.map { it.toString() }
            } else
                listOf(permission.toString())
        return list.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * With f, the user's choice is passed to f; without f, confirming opens settings (the given
     * intent or app details), and returning from settings replays the saved request.
     */
    fun showPermissionDialog(
        active: ComponentHost,
        detail: String,
        intent: Intent? = null,
        f: ((Boolean) -> Unit)? = null
    ) {
        // Falls back to the top of ActivityStack; with no activity at all, no dialog is shown and
        // f is not invoked.
        val activity = active.baseActivity ?: ActivityStack.peekCurrent()
        if (activity == null) {
            return
        }
        // The same settings dialog as PermissionHelper2's: title 权限申请, button 去设置.
        PermissionHelper2.showSettingsDialog(
            activity,
            detail,
            callback = {
                if (!it) {
                    f?.invoke(false)
                } else if (f == null) {
                    openAppSettings(active, intent)
                } else {
                    f(true)
                }
            }
        )
    }

    fun openAppSettings(active: ComponentHost, intent: Intent?) {
        val context = active.baseActivity!!
        active.jumpForResult(
            intent ?: Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.parse("package:${context.packageName}")
            },
            false
        ) {
            // retry the last request once the user returns from the settings screen
            if (pendingCallback != null && savedArgs != null) {
                requestPermissions(this, pendingCallback!!, *savedArgs!!)
            }
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // An empty result array clears the pending callback without calling it.
        if (grantResults.isEmpty()) {
            pendingCallback = null
            return
        }

        if (requestCode == 221) {
            // The first refused permission decides the outcome: if no rationale should be shown
            // (including when the system no longer prompts), the result is denied; otherwise it is
            // a rationale. The callback is detached before it is invoked, so a request started
            // inside it keeps its own pending state.
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    val callback = pendingCallback
                    pendingCallback = null
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        callback?.onPermissionDenied(permissions[i])
                    } else {
                        callback?.onPermissionRationale(permissions[i])
                    }
                    return
                }
            }
            val callback = pendingCallback
            pendingCallback = null
            if (callback != null) {
                val fc = callback.callerClass
                val ac = callback.activityClass
                // onGranted is called only if activityClass is set and a matching host is found:
                // the result activity itself if its class matches, otherwise the one ActivityStack
                // finds. When callerClass is set, the fragment of that class is used, and nothing
                // is called if it is missing.
                if (ac != null) {
                    val a =
                        if (activity.javaClass == ac){
                            activity as BaseActivity
                        }
                        else {
                            ActivityStack.findActivity(ac)
                        }
                    if (fc != null) {
                        if (a != null) {
                            val fragment = a.findFragment(fc) as BaseFragment?
                            if (fragment != null) {
                                callback.onGranted(fragment)
                            }
                        }
                    } else if (a != null) {
                        callback.onGranted(a)
                    }
                }
            }
        } else {
            // Results for other request codes only drop the pending callback.
            pendingCallback = null
        }
    }

    /**
     * Adapts a continuation to a callback. Grant resumes it without calling the wrapped callback's
     * onGranted. Denial and rationale go to the wrapped callback, or to the base defaults if there
     * is none, and then cancel the context's Job, so the suspension ends with a
     * CancellationException.
     */
    private fun CancellableContinuation<Unit>.asPermissionCallback(callBack: PermissionCallback?) =
        object : PermissionCallbackBase() {
            override fun onPermissionDenied(permission: String) {
                if (callBack == null) {
                    super.onPermissionDenied(permission)
                } else {
                    callBack.onPermissionDenied(permission)
                }
                this@asPermissionCallback.context.cancel()
            }

            override fun onGranted(active: ComponentHost) {
                this@asPermissionCallback.resume(Unit)
            }

            override fun onPermissionRationale(permission: String) {
                if (callBack == null) {
                    super.onPermissionRationale(permission)
                } else {
                    callBack.onPermissionRationale(permission)
                }
                this@asPermissionCallback.context.cancel()
            }
        }

    /**
     * Default reactions: denial shows PermissionTips' hint for the permission; rationale shows the
     * failure toast.
     */
    abstract class PermissionCallbackBase : PermissionCallback() {

        override fun onPermissionDenied(permission: String) {
            with(PermissionTips) { showPermissionHint(permission) }
        }

        override fun onPermissionRationale(permission: String) {
            showPermissionFailure(permission)
        }
    }

    /**
     * Inserts the permission's display name from PermissionTips into the failure message and shows
     * it as a toast.
     */
    fun PermissionCallback.showPermissionFailure(permission: Any) {
        val tips = String.format(
            "操作失败,请同意开启%s权限后继续操作",
            PermissionTips.permissionName(permission)
        )
        ToastHelper.showToast(tips)
    }

}
