package app.ui

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import app.common.UriPathResolver
import app.core.AppContext

/**
 * 解析 content:// URI 为真实文件路径。
 *
 * 不是 content:// URI 时原样返回，为 null 时返回空字符串。
 *
 * @param imagePath 图片路径，可能是 content:// URI 或真实路径或空字符串
 * @return 真实文件路径，失败返回空字符串
 */
fun resolveContentUri(imagePath: String?): String {
    return if (imagePath?.startsWith("content://") == true) {
        // A URI that UriPathResolver cannot resolve yields an empty string, the same as a null
        // input.
        UriPathResolver.getPathFromUri(AppContext.application, Uri.parse(imagePath)) ?: ""
    } else {
        imagePath ?: ""
    }
}

/**
 * The span runs from range.start up to but not including range.last, so 0..3 covers indices 0, 1
 * and 2.
 */
fun CharSequence.applyRelativeSize(range: IntRange, size: Float): SpannableString {
    val spannable = SpannableString(this)
    spannable.setSpan(
        RelativeSizeSpan(size),
        range.start,
        range.last,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return spannable
}

/**
 * Uses the same bounds as applyRelativeSize, so the character at range.last is not coloured.
 */
fun CharSequence.applyForegroundColor(range: IntRange, color: Int): SpannableString {
    val spannable = SpannableString(this)
    spannable.setSpan(
        ForegroundColorSpan(color),
        range.start,
        range.last,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return spannable
}
