package retry

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Wraps a Retrofit call and re-issues a clone of it when the request fails (but for a cancel) or
 * the response is not successful or has no body, up to [maxRetries] retries.
 */
class RetryCall<T>(call: Call<T>, private val maxRetries: Int) : Call<T> {

    var delegate: Call<T> = call
    private var attempts = 0

    override fun enqueue(callback: Callback<T>) {
        // attempts counts started requests; with maxRetries 2, three requests run before onFailure
        // gets a bare IOException.
        if (attempts > maxRetries) {
            callback.onFailure(this, IOException())
            return
        }
        attempts++

        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful && response.body() != null)
                    callback.onResponse(call, response)
                else {
                    // A Retrofit Call runs only once, so each retry enqueues a clone.
                    delegate = delegate.clone()
                    enqueue(callback)
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                t.printStackTrace()
                // A cancelled call is not sent again.
                if (call.isCanceled) return callback.onFailure(call, t)
                delegate = delegate.clone()
                enqueue(callback)
            }
        })
    }

    /**
     * Returns the delegate's clone, without this retry wrapper or its counter.
     */
    override fun clone(): Call<T> = delegate.clone()

    @Throws(IOException::class)
    override fun execute(): Response<T> {
        // Shares attempts with enqueue, so requests already made count against the same limit.
        while (attempts <= maxRetries) {
            attempts++
            try {
                val response = delegate.execute()
                if (response.isSuccessful && response.body() != null)
                    return response
            } catch (e: Exception) {
                e.printStackTrace()
                // The last attempt's or a cancelled call's exception is rethrown; a final
                // unsuccessful or bodiless response ends in IOException instead.
                if (attempts > maxRetries || delegate.isCanceled) throw e
            }

            delegate = delegate.clone()
        }
        throw IOException()
    }

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
