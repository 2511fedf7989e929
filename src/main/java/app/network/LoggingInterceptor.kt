/*
 * OkHttp interceptor that logs around chain.proceed without consuming bodies. The request body is
 * copied into a scratch Buffer, and the response body is fully buffered in its source and cloned
 * before it is read. Streaming calls are recognised through Retrofit's Invocation tag, and their
 * bodies are left unread. isPlaintext decides whether text or a binary placeholder is printed.
 */
package app.network

import app.common.debug
import java.io.EOFException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import retrofit2.Invocation
import retrofit2.http.Streaming

/** Debug builds: logs each request line and body, and the response code, time and plaintext body. */
internal class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = Buffer().also { request.body()?.writeTo(it) }
        debug("--> ${request.method()} ${request.url()} ${if (isPlaintext(body)) body.readString(UTF8) else "(binary ${body.size()} bytes)"}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        val source = if (isStreaming(request)) null else response.body()?.source()
        // Long.MAX_VALUE makes the source buffer the whole body in memory; the clone is what gets
        // read, leaving the original for the caller.
        source?.request(Long.MAX_VALUE)
        val buffer = source?.buffer()?.clone()
        val text = if (buffer != null && isPlaintext(buffer)) buffer.readString(UTF8) else "(binary)"
        // Elapsed time covers proceed and buffering, divided down to whole ms: 2,500,000 ns prints
        // 2ms.
        debug("<-- ${response.code()} ${request.url()} (${(System.nanoTime() - start) / 1000000}ms) $text")
        return response
    }

    companion object {
        private val UTF8 = Charset.forName("UTF-8")

        /** True for a call of an ApiService method marked @Streaming, whose body is read as it arrives. */
        fun isStreaming(request: Request): Boolean =
            request.tag(Invocation::class.java)?.method()?.isAnnotationPresent(Streaming::class.java) == true

        /** True when the first 16 code points (of at most 64 bytes) of [buffer] hold no control characters other than white space. */
        fun isPlaintext(buffer: Buffer): Boolean {
            return try {
                val prefix = Buffer()
                buffer.copyTo(prefix, 0, minOf(buffer.size(), 64L))
                for (i in 0 until 16) {
                    if (prefix.exhausted()) break
                    // 16 code points need at most 64 bytes, so the cut never splits one.
                    // EOFException arises only when the body itself ends mid-character, and that
                    // counts as binary.
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) return false
                }
                true
            } catch (e: EOFException) {
                false
            }
        }
    }
}
