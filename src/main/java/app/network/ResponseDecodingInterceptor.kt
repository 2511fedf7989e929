package app.network

import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.BufferedSource

/** Buffers each response body, but a streamed one, and reads a copy of it when it is plaintext. */
internal class ResponseDecodingInterceptor : Interceptor {

    private val utf8 = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // A streamed body (a download) is handed on unread.
        if (LoggingInterceptor.isStreaming(chain.request())) return response
        val body = response.body()
        val source: BufferedSource? = body?.source()
        // Asking for Long.MAX_VALUE pulls the whole body into the source buffer, and later reads
        // are served from it.
        source?.request(Long.MAX_VALUE)
        // A response without a body is returned untouched.
        val buffer: Buffer = source?.buffer() ?: return response

        val charset = body?.contentType()?.let { media ->
            try { media.charset(utf8) } catch (e: UnsupportedCharsetException) { return response }
        } ?: utf8

        if (!LoggingInterceptor.isPlaintext(buffer)) {
            return response
        }

        // Reading a clone leaves the original buffer intact for the caller; the string is
        // discarded.
        buffer.clone().readString(charset ?: Charset.defaultCharset())
        return response
    }
}
