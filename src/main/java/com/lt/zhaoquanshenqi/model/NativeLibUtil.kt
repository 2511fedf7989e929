/*
 * Loads a native library and exposes four native functions whose trailing arguments default to
 * app-context values or to entries of z.
 */
package com.lt.zhaoquanshenqi.model

import app.core.AppContext

object NativeLibUtil {

    // Default arguments for q and w; not assigned from Kotlin code
    private lateinit var z:List<Any>

    init {
        // Runs on first use of the object, so the library is loaded before any external call.
        System.loadLibrary("native-lib")
    }

    external fun f(
        app: Any,
        p: Any = AppContext.get().packageName,
        ps: Any = AppContext.get().packageManager
    ):String

    external fun o(
        app: Any,
        p: Any = AppContext.get().packageName,
        ps: Any = AppContext.get().packageManager
    ):String

    /**
     * Omitting any of f, l, n or s reads z, which throws if z is still uninitialized.
     */
    external fun q(
        data: Any,
        f: Any = z[0],
        l: Any = z[1],
        n: Any = z[2],
        s: Any = z[3],
    ):String

    external fun w(
        data: Any,
        f: Any = z[0],
        l: Any = z[1],
        n: Any = z[2],
        s: Any = z[3],
    ):String
}
