/*
 * Wraps Retrofit calls that return NetBean so that callers get the unwrapped data or null, and
 * uploads a photo through the same path. Every request goes through executeRequest. It checks
 * connectivity, awaits the call and treats code 200 as success. Failures go to the caller's
 * onError first and fall back to a toast. requestWithResource adds a wait dialog from the
 * ComponentHost found in the coroutine context. The Retry and OrSuspend variants call
 * awaitCancellation on null instead of returning it.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.ComponentHost
import com.lt.zhaoquanshenqi.model.NetBean
import app.common.ActiveContext
import common.FileNameEncoder
import app.common.NetworkUtils
import app.common.ToastHelper
import app.common.awaitCancellation
import app.common.cancelScopeAndThrow
import app.common.ensureActive
import app.common.reportExceptionTagged
import app.common.withIo
import app.core.AppContext
import app.image.ImageCompressor
import app.image.ImageUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import retry.RetryCall
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.await

/*
 * 统一的网络请求解包与错误处理工具，减少重复样板代码。
 *
 * 在 [ComponentHost] 作用域内调用 [requestWithResource] 时，请求结束后会关闭等待对话框；
 * 错误统一在 [executeRequest] 中提示。
 */

/**
 * 执行请求；失败时（错误已在 [executeRequest] 中处理）挂起，不再返回。
 */
suspend fun <T> requestWithRetry(
    call: Call<NetBean<T>>,
    onError: ((Int, String, Throwable?) -> Boolean)? = null
): T {
    // A null here covers both a failure and a 200 response whose data is null; in either case the
    // caller never receives a value.
    val result = executeRequest(call, onError)
    return result ?: awaitCancellation()
}

/**
 * 自动绑定 [ComponentHost] 的挂起请求。
 *
 * 若当前上下文持有 [ComponentHost]，请求前先通知它，请求结束后关闭等待对话框。
 * 失败时返回 null。
 */
suspend fun <T> requestWithResource(
    call: Call<NetBean<T>>,
    onError: ((Int, String, Throwable?) -> Boolean)? = null
): T? {
    // Null when the coroutine context has no ActiveContext element or that element holds no host,
    // and then no dialog is shown or dismissed.
    val base = currentBaseComponent()
    if (base != null) {
        // The host shows its wait dialog before the request starts; finally closes it.
        base.showWaitDialog()
    }
    try {
        return executeRequest(call, onError)
    } finally {
        // The finally block runs on success, on a null result and on cancellation, so a dialog
        // shown above is closed whenever executeRequest exits.
        base?.dismissWaitDialog()
    }
}

/**
 * [requestWithResource] 的非空形式：失败时挂起，不再返回。
 */
suspend fun <T> requestWithResourceOrSuspend(
    call: Call<NetBean<T>>,
    onError: ((Int, String, Throwable?) -> Boolean)? = null
): T {
    val result = requestWithResource(call, onError)
    // The wait dialog has already been dismissed by the time this suspends on a null result.
    return result ?: awaitCancellation()
}

/**
 * 从协程上下文取 [ComponentHost]—— 取不到时返回 null。
 */
private suspend fun currentBaseComponent(): ComponentHost? {
    return coroutineContext[ActiveContext]?.baseActive
}

/**
 * fire-and-forget 的请求，成功/失败都不做任何处理。
 *
 * 请求交给 [RetryCall] 发送，[retryCount] 默认为 3。
 */
fun <T> Call<T>.enqueueCall(retryCount: Int = 3) {
    // Both callbacks are empty, so any response, error code or final failure from RetryCall is
    // dropped unseen.
    RetryCall(this, retryCount).enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {}
        override fun onFailure(call: Call<T>, t: Throwable) {}
    })
}

// -------------------------------------------------------------------------
// 网络状态检测 + 统一异常处理
// -------------------------------------------------------------------------

/**
 * 执行请求并统一处理网络状态 + 异常分类 + 错误提示。
 *
 * 失败时返回 null。
 */
suspend fun <T> executeRequest(
    call: Call<NetBean<T>>,
    onError: ((Int, String, Throwable?) -> Boolean)?
): T? {
    // 离线前置：无网直接提示并返回，避免无谓的超时等待。
    if (!NetworkUtils.isConnected(AppContext.application)) {
        ToastHelper.showToastRes(R.string.netnotenble)
        return null
    }
    return try {
        val response = call.await()
        // Checked after the await, so a coroutine cancelled while the call was in flight is
        // checked before it uses the response or shows a toast.
        ensureActive()
        // Only code 200 counts as success, and its data is returned as is, even when null. Any
        // other code goes to onError with the server message. For example, code 401 with a null
        // msg becomes onError(401, "", null).
        if (response.code == 200) {
            response.data
        } else {
            val handled = onError?.invoke(response.code, response.msg.orEmpty(), null) ?: false
            // onError returns true to claim the error. When it is absent or returns false, the raw
            // server message is shown.
            if (!handled) ToastHelper.showToast(response.msg)
            null
        }
    } catch (e: CancellationException) {
        // 协程正常取消，静默处理。
        null
    } catch (e: IOException) {
        // 网络层异常（超时/DNS/连接重置等）。
        if (e.message?.lowercase(Locale.getDefault()) == "canceled") return null
        // An IOException whose lowercased message equals "canceled" has already returned null
        // without a report or a toast; all other IOExceptions are reported here.
        reportExceptionTagged(e)
        ensureActive()
        // Network failures and other failures pass code 0 and an empty message, so onError can
        // tell them apart from server errors by the non-null throwable.
        val handled = onError?.invoke(0, "", e) ?: false
        if (!handled) ToastHelper.showToastRes(R.string.service_busy)
        null
    } catch (e: Exception) {
        // 其他异常（JSON 解析、空指针等），上报后兜底提示。
        reportExceptionTagged(e)
        ensureActive()
        val handled = onError?.invoke(0, "", e) ?: false
        if (!handled) ToastHelper.showToastRes(R.string.service_busy)
        null
    }
}

/**
 * 读取图片并按方向旋转，压缩为 JPEG 后上传到服务器。
 *
 * - 包装为 [MultipartBody.Part] 并发起请求
 * - 出错时上报异常并取消当前作用域
 * - 统一在 [finally] 关闭内存输出流
 *
 * @param photoPath 本地图片路径
 * @return 上传接口返回的数据
 */
suspend fun uploadImage(photoPath: String): Int? = withIo {
    val file = File(photoPath)
    var baos: ByteArrayOutputStream? = null

    try {
        // The rotation degree is read from the file and applied to the decoded bitmap before
        // encoding; a degree of 0 leaves the bitmap as decoded.
        val degree = ImageUtils.readPictureDegree(photoPath)
        var bm = BitmapFactory.decodeFile(photoPath)
        if (degree != 0) {
            bm = ImageUtils.rotateBitmap(degree, bm!!)
        }

        baos = ByteArrayOutputStream()
        // Encodes at JPEG quality 80 into memory, and the request body is built from these bytes,
        // not from the file on disk.
        val image: RequestBody? = if (bm.compress(
                Bitmap.CompressFormat.JPEG, 80, baos
            )
        ) {
            baos.flush()
            RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray())
        } else {
            null
        }

        ImageCompressor.compressFile(AppContext.application, photoPath)

        // The part is sent under the form field "photo", with the encoded file name prefixed by an
        // underscore, for example "_" + encode("a.jpg").
        val body = MultipartBody.Part.createFormData(
            "photo",
            "_" + FileNameEncoder.encode(file.name),
            image
        )
        val uploadImg = AppContext.apiService.uploadPhoto(body)
        // requestWithRetry suspends instead of returning on failure, so a value leaving here comes
        // from a 200 response.
        return@withIo requestWithRetry(uploadImg)
    } catch (e: CancellationException) {
        // A failed request or a closed screen ends in cancellation, which is not an error.
        throw e
    } catch (e: Exception) {
        // Any other exception, such as one from decoding or encoding, is reported and then the
        // scope is cancelled instead of returning null.
        reportExceptionTagged(e)
        cancelScopeAndThrow()
    } finally {
        try {
            // Closing is guarded on its own, so an IOException from close is only reported and
            // does not replace the result or the exception in flight.
            baos?.close()
        } catch (e: IOException) {
            reportExceptionTagged(e)
        }
    }
}
