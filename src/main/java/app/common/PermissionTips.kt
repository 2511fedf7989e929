/*
 * Builds the hint shown when a permission is missing: it picks an activity to host the dialog and
 * maps a permission value to a readable Chinese name for the message. showPermissionHint is an
 * extension on PermissionCallback and reads the callback's activityClass to choose the host. The
 * text asks the user to enable the named permission under the app's entry in system settings.
 */
package app.common

import app.common.PermissionHelper2.PermissionCallback
import app.common.PermissionHelper.calendarPermission
import app.common.PermissionHelper.cameraPermission
import app.common.PermissionHelper.contactsPermission
import app.common.PermissionHelper.locationPermission
import app.common.PermissionHelper.recordAudioPermission
import app.common.PermissionHelper.phoneStatePermission
import app.common.PermissionHelper.smsPermission
import app.common.PermissionHelper.externalStoragePermission
import app.common.PermissionHelper.storagePermissions
import app.common.PermissionHelper.mediaImagesPermission
import app.common.PermissionHelper.mediaVideoPermission
import app.common.PermissionHelper.mediaAudioPermission
import app.common.PermissionHelper.bodySensorsPermission
import app.common.PermissionHelper.notifyPermission
import app.common.PermissionHelper.installAppPermission
import app.runtime.ActivityStack
import com.lt.zhaoquanshenqi.app.App

object PermissionTips {
    /**
     * 弹出权限提示
     */
    fun PermissionCallback.showPermissionHint(permission: Any) {
        // Prefers the stacked activity of the callback's class and falls back to the current top
        // one; if neither exists, no dialog is shown.
        val targetCls = activityClass
        val ac = if (targetCls != null) {
            ActivityStack.findActivity(targetCls) ?: ActivityStack.peekCurrent()
        } else {
            ActivityStack.peekCurrent()
        }
        ac?.let {
            val name = permissionName(permission)
            PermissionHelper.showPermissionDialog(
                it,
                String.format("在设置-应用-" + App.appName + "-权限中开启%s权限，以正常使用该功能", name)
            )
        }
    }

    /**
     * Compares by equality with PermissionHelper's values; both storage values share "存储", images
     * and video share one label, and anything unmatched gives the generic "相应".
     */
    fun permissionName(permission: Any): String = when (permission) {
        calendarPermission -> "读写日程"
        cameraPermission -> "相机"
        contactsPermission -> "读写联系人"
        locationPermission -> "位置信息"
        recordAudioPermission -> "麦克风"
        phoneStatePermission -> "访问电话状态"
        smsPermission -> "读取短信"
        externalStoragePermission,
        storagePermissions -> "存储"
        mediaImagesPermission,
        mediaVideoPermission -> "照片和视频"
        mediaAudioPermission -> "音乐和音频"
        bodySensorsPermission -> "传感器"
        notifyPermission -> "通知"
        installAppPermission -> "安装应用"
        else -> "相应"
    }
}
