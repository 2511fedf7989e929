/*
 * Device and environment probes that read Build fields, fixed file paths, a system property and
 * the app's data directory; nothing is cached, so every call checks again.
 */
package app.common

import android.os.Build
import android.text.TextUtils
import app.core.AppContext
import java.io.File

/**
 * Checks of the device the app runs on.
 */
object DeviceChecks {
    /**
     * Any single match is enough; for example, a MODEL of "Android SDK built for x86" alone
     * returns true.
     */
    fun isEmulator(): Boolean = Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for")
            || Build.MANUFACTURER.contains("Genymotion")
            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
            || Build.PRODUCT == "google_sdk"

    /**
     * Only these four fixed paths are tested, and the existence of any one of them gives true.
     */
    fun isRooted(): Boolean = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
        .any { File(it).exists() }

    /** True when the app runs inside a cloning/virtual-app container (its data dir is not its own). */
    fun isVirtual(): Boolean {
        val context = AppContext.get()
        // A null data directory counts as not virtual.
        val dataDir = context.applicationInfo.dataDir ?: return false
        return !dataDir.contains(context.packageName)
    }

    /** True when a system HTTP proxy is set. */
    fun isProxied(): Boolean = !TextUtils.isEmpty(System.getProperty("http.proxyHost"))

    /** ROMs whose notification settings page is not opened through ACTION_APP_NOTIFICATION_SETTINGS. */
    fun isSpecialRom(): Boolean = Build.MANUFACTURER.equals("meizu", true)
}
