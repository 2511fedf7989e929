/*
 * Runs runtime permission requests for a BaseActivity or BaseFragment host and reports the outcome
 * through PermissionCallback. If a permission is missing, requestPermissions first shows an
 * explanation dialog, and requestPermissionsInternal then asks the system with request code 221.
 * The callback and permission list wait in shared object state until the host activity forwards
 * onRequestPermissionsResult. That method then finds the host again by its stored class and
 * reports a grant, a rationale or a denial. Also covers the install-unknown-apps permission, a
 * settings prompt dialog and opening the app settings page, which repeats the last request when
 * the user comes back.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.runtime.ActivityStack
import app.server.DebugConfig
import app.ui.findFragment
import app.ui.jumpForResult
import app.ui.reportCallSite
import app.widget.DebouncedClickListener
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.app.App
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.base.BaseFragment
import com.lt.zhaoquanshenqi.base.ComponentHost
import kotlin.jvm.internal.Ref

object PermissionHelper2 {
    /**
     * Only one request can be pending at a time, because a new request overwrites this field.
     * Every result path clears it before invoking the callback, so each callback fires at most
     * once.
     */
    private var pendingCallback: PermissionCallback? = null
    /**
     * Never cleared here. openAppSettings reads it to repeat the last request, but only while
     * pendingCallback is still set.
     */
    private var pendingPermissions: Array<out String>? = null

/**
 * The host is stored as classes rather than instances: activityClass always, and callerClass only
 * for fragment hosts. The result handler uses them to look the host up again through ActivityStack
 * and findFragment.
 */
abstract class PermissionCallback {
        var activityClass: Class<*>? = null
        var callerClass: Class<*>? = null
        abstract fun onGranted(active: ComponentHost)
        abstract fun onPermissionRationale(permission: String)
        abstract fun onPermissionDenied(permission: String)
    }

    abstract class SimplePermissionCallback : PermissionCallback()

    fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Throws for an empty permission list or for a host that is neither BaseActivity nor
     * BaseFragment. In non-debug builds with no attached activity, it reports the call site and
     * returns without any callback. When every permission is already granted, the request goes
     * straight through and onGranted runs at once.
     */
    fun requestPermissions(active: ComponentHost, mCallBack: PermissionCallback, vararg permissions: String) {
        when {
            permissions.isEmpty() -> throw RuntimeException("没申请权限")
            active !is BaseActivity && active !is BaseFragment -> throw RuntimeException("请使用BaseActivity来申请权限")
        }
        var activity = active.baseActivity
        if (!DebugConfig.isDebug && activity == null) {
            reportCallSite()
            return
        }
        var noPermission = false
        for (permission in permissions) {
            if (!hasPermission(activity!!, permission)) {
                noPermission = true
                break
            }
        }
        if (noPermission) {
            DialogHelper.createCancelDialog(
                activity!!,
                "权限申请",
                "我们想要获取您的存储权限,用于用户修改头像或反馈时上传图片.",
                R.color.color_ff1185ff,
                "授予"
            ) {
                // The system request happens only from the dialog's confirm action. Cancelling the
                // dialog leaves the callback uninvoked.
                requestPermissionsInternal(mCallBack, this, permissions, activity!!, active)
            }
        } else {
            requestPermissionsInternal(mCallBack, this, permissions, activity!!, active)
        }
    }

    /**
     * Builds a comma-joined list of the non-empty permissions that are not yet granted. For
     * example, [CAMERA, "", STORAGE] with CAMERA already granted gives "STORAGE,". If the list is
     * empty, it clears pendingCallback and calls onGranted synchronously.
     */
    private fun requestPermissionsInternal(callback: PermissionCallback, helper: PermissionHelper2, permissions: Array<out String>, activity: BaseActivity, active: ComponentHost) {
        pendingCallback = callback
        pendingPermissions = permissions
        val list = StringBuilder()
        for (permission in permissions) {
            if (!TextUtils.isEmpty(permission) && !hasPermission(activity, permission)) {
                list.append(permission).append(",")
            }
        }
        if (TextUtils.isEmpty(list)) {
            pendingCallback = null
            callback.onGranted(active)
            return
        }
        if (active is BaseActivity) {
            callback.activityClass = active.javaClass
        } else if (active is BaseFragment) {
            var callerActivity = active.baseActivity
            // A fragment with no activity attached ends the request in non-debug builds, leaving
            // pendingCallback set and no callback invoked.
            if (!DebugConfig.isDebug && callerActivity == null) {
                reportCallSite()
                return
            }
            callback.activityClass = callerActivity!!.javaClass
            callback.callerClass = active.javaClass
        }
        // Drops the trailing comma. Otherwise split would produce an empty last element that would
        // be passed to the system as a permission.
        val substring = list.substring(0, list.length - 1)
        // onRequestPermissionsResult matches this same request code and ignores every other code.
        ActivityCompat.requestPermissions(activity, substring.split(",").toTypedArray(), 221)
    }

    /**
     * Below Android O the grant is reported at once. From O on, canRequestPackageInstalls decides.
     * When it is false, the settings dialog's cancel reports onPermissionRationale(""), and its
     * confirm opens this package's unknown-sources settings page.
     */
    fun requestInstallPermission(active: ComponentHost, callBack: PermissionCallback) {
        val activity = active.baseActivity
        if (!DebugConfig.isDebug && activity == null) {
            reportCallSite()
            return
        }
        activity!!
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callBack.onGranted(active)
        } else if (activity.packageManager.canRequestPackageInstalls()) {
            callBack.onGranted(active)
        } else {
            showSettingsDialog(activity, "在设置-应用-" + App.appName + "-权限中开启应用内安装权限，以正常使用版本更新功能", null, { result: Boolean ->
                if (!result) {
                    callBack.onPermissionRationale("")
                } else {
                    val uriPackage = Uri.parse("package:" + activity.packageName)
                    val intentSettings = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uriPackage)
                    active.jumpForResult(intentSettings, false) { data: Intent? ->
                        if (activity.packageManager.canRequestPackageInstalls()) {
                            callBack.onGranted(this@jumpForResult)
                        } else {
                            callBack.onPermissionRationale("")
                        }
                    }
                }
            })
        }
    }

    fun isNotificationEnabled(context: Context): Boolean {
        val from = NotificationManagerCompat.from(context)
        return from.areNotificationsEnabled()
    }

    /**
     * The host activity must forward its own result callback here. Empty grantResults or a foreign
     * request code clears pendingCallback and invokes nothing. Only the first non-granted
     * permission is reported. If the system will no longer show a rationale for it,
     * onPermissionDenied fires; otherwise onPermissionRationale fires.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when {
            grantResults.isEmpty() -> {
                pendingCallback = null
                return
            }
            requestCode != 221 -> {
                // 非本类发起的请求码：同样清空 pendingCallback
                pendingCallback = null
                return
            }
            else -> {
                for (i in grantResults.indices) {
                    if (grantResults.get(i) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            val callback = pendingCallback
                            pendingCallback = null
                            callback?.onPermissionDenied(permissions[i])
                        }
                        else {
                            val callback = pendingCallback
                            pendingCallback = null
                            callback?.onPermissionRationale(permissions[i])
                        }
                        return
                    }
                }
                // Everything is granted at this point. The host is resolved as the current
                // activity when its class matches activityClass, and otherwise from ActivityStack.
                // A fragment host is then found inside that activity by callerClass. If any lookup
                // yields null, the grant is dropped without a callback.
                val pending = pendingCallback
                pendingCallback = null
                if (pending != null) {
                    val callerClass = pending.callerClass
                    val targetClass = pending.activityClass
                    if (targetClass == null) {
                        return
                    }

                    val launcherActivity = if (activity.javaClass == targetClass) {
                        activity as BaseActivity
                    } else {
                        ActivityStack.findActivity(targetClass)
                    }
                    if (callerClass == null) {
                        launcherActivity?.let { locateActivity ->
                            pending.onGranted(locateActivity)
                        }
                    } else {
                        launcherActivity?.let { locateActivity ->
                            (locateActivity.findFragment(callerClass) as BaseFragment?)?.let { frag ->
                                pending.onGranted(frag)
                            }
                        }
                    }
                }
                return
            }
        }
    }

    /**
     * In non-debug builds a detached host falls back to the top activity, and the method throws
     * when there is none. On confirm, a null callback makes the method open the settings page
     * itself (using intent, or the app details page). A given callback only receives true, and
     * intent goes unused. Cancel passes false to the callback when there is one. The dialog is
     * returned even if show declined to display it.
     */
    fun showSettingsDialog(active: ComponentHost, detail: String, intent: Intent? = null, callback: ((Boolean) -> Unit)? = null): PermissionDialog {
        var activity = active.baseActivity
        if (!DebugConfig.isDebug && activity == null) {
            reportCallSite()
            activity = ActivityStack.peekCurrent()
            if (activity == null) {
                throw NullPointerException("active is finished")
            }
        }
        val dialog = PermissionDialog(activity!!)
        dialog.cancelable(false)
        dialog.showTitle(true)
        dialog.positiveText("去设置")
        dialog.show("权限申请", detail) { result: Boolean ->
            if (result) {
                if (callback == null) {
                    openAppSettings(active, intent)
                } else {
                    callback.invoke(true)
                }
            } else {
                callback?.invoke(false)
            }
        }
        return dialog
    }

    /**
     * With no intent given, the app details settings page for this package opens. On return, the
     * last permission list is requested again through requestPermissions, which shows the
     * explanation dialog again for any permission still missing.
     */
    fun openAppSettings(active: ComponentHost, intent: Intent?) {
        val activity = active.baseActivity
        if (!DebugConfig.isDebug && activity == null) {
            reportCallSite()
            return
        }
        var targetIntent = intent
        if (targetIntent == null) {
            targetIntent = Intent()
            targetIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            targetIntent.data = Uri.parse("package:" + activity!!.packageName)
        }
        active.jumpForResult(targetIntent, false) {
            val permissionsSnapshot = pendingPermissions
            pendingCallback?.takeIf { permissionsSnapshot != null }?.let { callback ->
                requestPermissions(this@jumpForResult, callback, *permissionsSnapshot!!)
            }
        }
    }

    /**
     * Settings are collected before show and applied to the dialog_finish layout. Zero colours and
     * zero title size keep the layout's defaults. Only cancelable, showTitle and positiveText can
     * be changed from outside.
     */
    class PermissionDialog(private val activity: Activity) {
        private var titleSize: Int = 0
        @ColorRes
        private var titleColor: Int = 0
        @ColorRes
        private var messageColor: Int = 0
        /**
         * A null text hides its button. An empty string keeps the layout's own text and leaves the
         * button visible.
         */
        private var positiveText: String? = "确定"
        private var cancelText: String? = "取消"
        private var titleVisible: Boolean = true
        private var cancelable: Boolean = true
        private var messageVisible: Boolean = true
        private var positiveVisible: Boolean = true
        private var cancelVisible: Boolean = true
        // 点击确定后是否自动关闭弹窗
        var touchOutside: Boolean = true
            /**
             * The setter is private and this class never assigns the field, so the confirm button
             * always dismisses the dialog.
             */
            private set
        @ColorRes
        private var positiveColor: Int = 0

        @JvmName("cancelable")
        fun cancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        @JvmName("showTitle")
        fun showTitle(show: Boolean) {
            titleVisible = show
        }

        @JvmName("positiveText")
        fun positiveText(positiveText: String?) {
            this.positiveText = positiveText
        }

        /**
         * Nothing is shown when the activity is finishing or when DialogHelper.showDialog returns
         * null. parentRef is handed to ContentViewSetter and read after showDialog returns, and
         * the method throws if it is still empty.
         */
        fun show(title: String, message: String, callback: (Boolean) -> Unit) {
            if (activity.isFinishing) {
                return
            }
            val parentRef = Ref.ObjectRef<Window?>()
            val dialog = DialogHelper.showDialog(
                activity,
                DialogHelper.DialogPosition.MatchWidthPosition,
                ContentViewSetter(parentRef, R.layout.dialog_finish)
            ) ?: return
            val window = parentRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property window has not been initialized")
            val contentView = window.decorView
            dialog.setCancelable(cancelable)
            if (titleColor != 0) {
                contentView.findViewById<TextView>(R.id.title_tv)
                    .setTextColor(dialog.context!!.resources.getColor(titleColor))
            }
            if (!titleVisible) {
                contentView.findViewById<TextView>(R.id.title_tv).visibility = View.GONE
            }
            if (titleSize != 0) {
                contentView.findViewById<TextView>(R.id.title_tv).setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize.toFloat())
            }
            contentView.findViewById<TextView>(R.id.title_tv).setText(title)
            if (messageColor != 0) {
                contentView.findViewById<TextView>(R.id.message)
                    .setTextColor(dialog.context!!.resources.getColor(messageColor))
            }
            if (!messageVisible) {
                contentView.findViewById<TextView>(R.id.message).visibility = View.GONE
            }
            contentView.findViewById<TextView>(R.id.message).setText(message)
            if (!cancelVisible) {
                contentView.findViewById<TextView>(R.id.cancel_tv).visibility = View.GONE
            }
            // The visibility flag is applied before the text checks, so a null cancelText hides
            // the button even when cancelVisible is true.
            if (!TextUtils.isEmpty(cancelText)) {
                contentView.findViewById<TextView>(R.id.cancel_tv).setText(cancelText)
            }
            if (cancelText == null) {
                contentView.findViewById<TextView>(R.id.cancel_tv).visibility = View.GONE
            }
            // Cancel reports false before dismissing, so the callback runs while the dialog is
            // still showing.
            contentView.findViewById<TextView>(R.id.cancel_tv).setOnClickListener(object : DebouncedClickListener(500) {
                override fun onDebouncedClick(v: View) {
                    callback.invoke(false)
                    DialogHelper.dismissSafely(dialog)
                }
            })
            if (!positiveVisible) {
                contentView.findViewById<TextView>(R.id.positive_tv).visibility = View.GONE
            }
            if (positiveColor != 0) {
                contentView.findViewById<TextView>(R.id.positive_tv)
                    .setTextColor(dialog.context!!.resources.getColor(positiveColor))
            }
            if (!TextUtils.isEmpty(positiveText)) {
                contentView.findViewById<TextView>(R.id.positive_tv).setText(positiveText)
            }
            if (positiveText == null) {
                contentView.findViewById<TextView>(R.id.positive_tv).visibility = View.GONE
            }
            // Confirm reports true first, then dismisses only when touchOutside is set.
            contentView.findViewById<TextView>(R.id.positive_tv).setOnClickListener(object : DebouncedClickListener(500) {
                override fun onDebouncedClick(v: View) {
                    callback.invoke(true)
                    if (touchOutside) {
                        DialogHelper.dismissSafely(dialog)
                    }
                }
            })
        }
    }
}
