/*
 * Writes messages to the Android log and to Bugly, and posts caught exceptions to Bugly crash
 * reporting. Each public function funnels into logChunked, which substitutes placeholder text for
 * null-like or empty messages and splits text over 4050 UTF-8 bytes into tagged pieces for
 * logLine. logLine picks per line whether Android Log also receives it, from DebugConfig's build
 * and output flags.
 */
@file:JvmName("Logger")

package app.common

import android.util.Log
import app.server.DebugConfig
import app.util.isNullString
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport

/*
 * 全局日志工具。
 */

/** 是否为 Debug 构建。 */
@Suppress("KotlinConstantConditions")
private val isDebugBuild: Boolean
    get() = DebugConfig.isDebugBuild()

/** 非 Debug 构建时是否仍输出到 Android Log。 */
private val isVerboseLogEnabled: Boolean
    get() = DebugConfig.isLogOutputEnabled()

/**
 * Outside a Debug build this returns without logging, as trace and verbose also do.
 */
fun debug(msg: String?, tagName: String = "llltttw") {
    if (!isDebugBuild) return
    logChunked(1, tagName, msg)
}

fun forceDebug(msg: String?, tagName: String) {
    logChunked(Log.DEBUG, tagName, msg)
}

fun trace(msg: String?, tagName: String = "lllttti") {
    if (!isDebugBuild) return
    logChunked(0, tagName, msg)
}

fun info(msg: String?, tagName: String) {
    logChunked(Log.INFO, tagName, msg)
}

@JvmOverloads
fun warn(msg: String?, tagName: String = "lllttte") {
    logChunked(Log.WARN, tagName, msg)
}

fun reportException(throwable: Throwable?) {
    reportExceptionTagged(throwable)
}

/**
 * The throwable goes to Bugly first, then its stack trace is logged at WARN under the given tag.
 */
fun reportExceptionTagged(throwable: Throwable?, tagName: String = "lllttte") {
    CrashReport.postCatchedException(throwable)
    warn(Log.getStackTraceString(throwable), tagName)
}

@JvmOverloads
fun verbose(msg: String?, tagName: String = "lllttte") {
    if (!isDebugBuild) return
    logChunked(Log.VERBOSE, tagName, msg)
}

private fun logChunked(level: Int, tag: String, text: String?) {
    val t = if (text.isNullString()) {
        "字符串为null"
    } else if (text.isEmpty()) {
        "空字符串"
    } else {
        text
    }
    // When false, meaning a non-Debug build with log output enabled, logLine always writes to
    // Android Log.
    val isReleaseSafeMode = isDebugBuild || !isVerboseLogEnabled
    val bytes = t.toByteArray(Charsets.UTF_8)
    if (bytes.size <= 4050) {
        logLine(level, tag, t, isReleaseSafeMode)
        return
    }
    // 超过 4050 字节时分段输出，每段标签后追加两位序号
    val chunkSize = 4350
    val shrinkStep = 300
    val minChunkSize = 1350
    val total = t.length
    var start = 0
    var chunkIndex = 0

    val sb = StringBuilder()
    // At most 999 chunks are written, and any text left after that is not logged.
    for (i in 0 until 999) {
        if (start >= total) break // 全部分完就退出

        var size = chunkSize
        // Each pass shrinks the chunk by 300 chars, so attempts run 4050, 3750, and so on down to
        // 1350, then stay at 1350. UTF-8 needs at most 3 bytes per UTF-16 char, so 1350 chars
        // always fit and the loop ends. For example, ASCII text gets 4050-char chunks and all-CJK
        // text gets 1350-char chunks.
        while (size > 999) {
            size -= shrinkStep
            if (size < minChunkSize) {
                size = minChunkSize
            }
            val end = if (start + size > total) total else start + size

            sb.delete(0, sb.length)
            sb.append(t.substring(start, end))
            val temp = sb.toString().toByteArray(Charsets.UTF_8)

            if (4050 < temp.size) continue

            // Indexes below 10 get a leading zero, giving tag00 to tag09, then tag10 onward.
            val outTag = tag + (if (chunkIndex < 10) "0" else "") + chunkIndex

            chunkIndex += 1
            logLine(level, outTag, sb.toString(), isReleaseSafeMode)
            start = end
            break
        }
    }
}

private fun logLine(level: Int, tag: String, msg: String, isReleaseSafeMode: Boolean) {
    // 只有 ERROR、WARN、INFO 级别会实际输出
    when (level) {
        Log.ERROR -> {
            // In a Debug build Android Log gets the line only while DebugConfig.isDebug is false,
            // and Bugly gets it at each of these three levels.
            if (isDebugBuild && !isDebugEnabled()) {
                Log.e(tag, msg)
            } else if (!isReleaseSafeMode) {
                Log.e(tag, msg)
            }
            BuglyLog.e(tag, msg)
        }

        Log.WARN -> {
            if (isDebugBuild && !isDebugEnabled()) {
                Log.w(tag, msg)
            } else if (!isReleaseSafeMode) {
                Log.w(tag, msg)
            }
            BuglyLog.w(tag, msg)
        }

        Log.INFO -> {
            if (isDebugBuild && !isDebugEnabled()) {
                Log.i(tag, msg)
            } else if (!isReleaseSafeMode) {
                Log.i(tag, msg)
            }
            BuglyLog.i(tag, msg)
        }
    }
}

private fun isDebugEnabled(): Boolean {
    return DebugConfig.isDebug
}
