/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern, using the locale from
 * LocaleUtil unless the caller passes one explicitly.
 */
package app.common

import app.runtime.LocaleUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    /**
     * 格式化日期
     *
     * @param ms 毫秒
     * @param sdf 格式肯定是yyyy/MM/dd啊等
     */
    fun formatWithLocale(ms: Long, sdf: String, locale: Locale = LocaleUtil.getLocale()): String {
        // Each call builds its own formatter, so no formatter instance is shared between calls or
        // threads.
        val dateFormat = SimpleDateFormat(sdf, locale)
        return dateFormat.format(Date(ms))
    }

    fun formatDate(ts: Long, sdf: String): String = formatWithLocale(ts, sdf)
}
