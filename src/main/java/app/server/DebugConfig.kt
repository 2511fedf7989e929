/*
 * Keeps the debug flag in PrefsStore under PageIds.debugKey(), reading or writing storage on each
 * access.
 */
package app.server

import app.common.PrefsStore

/**
 * The app's debug switch. It is stored, so it holds across starts; AboutMeA flips it. Off by default.
 */
object DebugConfig {
    var isDebug: Boolean
        get() = PrefsStore.getBoolean(PageIds.debugKey())
        set(value) = PrefsStore.putBoolean(PageIds.debugKey(), value)

    /**
     * Renamed on the JVM because the property's getter already has the JVM name isDebug().
     */
    @JvmName("isDebugMode")
    fun isDebug(): Boolean = isDebug

    fun isDebugBuild(): Boolean = isDebug

    /** Whether a release build still writes its log to the Android log. */
    fun isLogOutputEnabled(): Boolean = isDebug
}
