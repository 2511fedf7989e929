/*
 * Gives static access to the App instance and shared services, and every context accessor returns
 * App.instance. The @JvmName functions get new JVM names so they do not clash with the getters
 * that their same-named properties compile to.
 */
package app.core

import android.app.Application
import android.content.Context
import app.network.ApiService
import app.network.RetrofitFactory
import app.runtime.isMainThread
import com.lt.zhaoquanshenqi.app.App

/**
 * Process-wide access to the App instance and the one ApiService of the app.
 */
object AppContext {

    /** The App instance, assigned first in App.onCreate. */
    @JvmStatic
    fun get(): App = App.instance

    val context: Context
        get() = get()

    @JvmName("obtainContext")
    fun getContext(): Context = get()

    val application: Application
        get() = get()

    @JvmName("obtainInstance")
    fun getInstance(): App = get()

    /** Created on first use by RetrofitFactory. */
    val apiService: ApiService by lazy { RetrofitFactory.createApiService() }

    @JvmName("obtainApiService")
    fun getApiService(): ApiService = apiService

    val isMainThread: Boolean
        get() = isMainThread()

    /** True in the process that Bugly uploads from, the app's main process. */
    val isUploadProcess: Boolean
        get() = App.getCurrentProcessName().let { it == null || it == get().packageName }

    /** True once App.onCreate has assigned the instance. */
    fun isReady(): Boolean = App.hasInstance

    /** Creates the api service ahead of the first request. */
    fun prepare() {
        // Reading the lazy property is what creates the service; later reads reuse the same
        // instance.
        apiService
    }
}
