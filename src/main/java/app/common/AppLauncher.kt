/*
 * Finds an installed package's launcher activity through the package manager and builds an
 * explicit MAIN/LAUNCHER intent for it. restartApp uses that intent for the current package to
 * relaunch the app in a fresh task, and can then end the process. getLaunchIntent depends on
 * getLauncherActivityName, and both read the package manager through AppContext. versionCode and
 * versionName return fixed values.
 */
package app.common

import app.core.AppContext
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import kotlin.system.exitProcess

object AppLauncher {
    private var cachedLauncherId = -1

    val versionCode: Int
        get() = 28

    val versionName: String
        get() = "1.2.8"

    /**
     * Returns null when getLauncherActivityName resolves nothing (empty name). newTask only adds
     * FLAG_ACTIVITY_NEW_TASK; addFlags returns the same intent, so both branches return that
     * intent.
     */
    fun getLaunchIntent(packageName: String, newTask: Boolean): Intent? {
        val launcherActivityName = getLauncherActivityName(packageName)
        if (launcherActivityName.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.setComponent(ComponentName(packageName, launcherActivityName))
            return if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                intent
            }
        }
        return null
    }

    fun restartApp(killApp: Boolean) {
        val packageName: String = AppContext.getContext().packageName
        val launcherIntent = getLaunchIntent(packageName, true)
        if (launcherIntent == null) {
            debug("Didn't exist launcher activity.")
            return
        }

        // CLEAR_TASK only takes effect together with NEW_TASK, so the launcher activity becomes
        // the root of a cleared task rather than sitting on top of the old stack.
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        AppContext.getContext().startActivity(launcherIntent)
        // The intent is handed to the system before the process ends; reversing the order would
        // end the process before the relaunch is requested.
        if (killApp) {
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0)
        }
    }

    /**
     * Prefers the first resolved activity whose processName equals the package name, otherwise the
     * first result. For example, if two launcher activities resolve and only the second runs in a
     * process named after the package, the second is chosen. Returns an empty string when nothing
     * resolves.
     */
    fun getLauncherActivityName(pkg: String): String {
        val intent = Intent("android.intent.action.MAIN", null)
        intent.addCategory("android.intent.category.LAUNCHER")
        intent.setPackage(pkg)
        val resolveInfos: List<ResolveInfo> = AppContext.getContext().getPackageManager().queryIntentActivities(intent, 0)
        val resolveInfoSize = resolveInfos.size
        if (resolveInfoSize == 0) {
            return ""
        }

        for (i in 0..<resolveInfoSize) {
            if (resolveInfos.get(i).activityInfo.processName == pkg) {
                return resolveInfos.get(i).activityInfo.name
            }
        }
        return resolveInfos.get(0).activityInfo.name
    }
}
