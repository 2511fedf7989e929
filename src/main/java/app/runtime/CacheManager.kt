/*
 * Deletes the app's cache folders and the picture selector's cached files inside a TaskScheduler
 * task, then launches the optional callback through CoroutineLauncher.
 */
package app.runtime

import app.core.AppContext
import app.core.CoroutineLauncher
import app.common.FileUtils
import app.common.warn
import app.common.TaskScheduler
import app.server.StorageUtils
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.manager.PictureCacheManager

object CacheManager {
    /**
     * Evaluated once, when the object is first used.
     */
    val cacheDirs = listOf(AppContext.get().cacheDir.absolutePath, StorageUtils.cacheRoot())

    /**
     * 清理缓存
     */
    fun clearCache(onComplete: (() -> Unit)?) {
        TaskScheduler.schedule {
            // One try covers every step, so a throw skips the remaining deletions, but onComplete
            // still runs afterwards.
            try {
                cacheDirs.forEach {
                    FileUtils.deleteFile(it, true)
                }
                PictureCacheManager.deleteCacheDirFile(AppContext.get(), SelectMimeType.ofAll())
                PictureCacheManager.deleteAllCacheDirFile(AppContext.get())
            } catch (e: Exception) {
                warn("CacheManager.clearCache 58 : $e")
            }
            onComplete?.let {
                CoroutineLauncher.launch { it() }
            }
        }
    }
}
