package app.network

import okhttp3.Interceptor
import okhttp3.Response

/** Stamps each outgoing request with the client's current epoch timestamp. */
internal class TimeHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Milliseconds since the epoch; addHeader appends, so any time header already present is
        // kept.
        val stamped = chain.request()
            .newBuilder()
            .addHeader("time", System.currentTimeMillis().toString())
            .build()
        return chain.proceed(stamped)
    }
}
