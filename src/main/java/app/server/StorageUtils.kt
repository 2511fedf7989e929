/*
 * Looks the cache folder up from AppContext on each call and returns its absolute path as a
 * string.
 */
package app.server

import app.core.AppContext

object StorageUtils {
    /** The app's own cache folder for pictures it makes (cropped, compressed): external cache when there is one. */
    fun cacheRoot(): String = (AppContext.get().externalCacheDir ?: AppContext.get().cacheDir).absolutePath
}
