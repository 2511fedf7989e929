/*
 * Reads the channel name from the manifest meta-data once and keeps it in memory for later calls.
 */
package app.runtime

import app.core.AppContext
import android.content.pm.PackageManager
import com.lt.zhaoquanshenqi.app.App

object UmengChannel {
    private var channel: String? = null

    fun getChannel(): String {
        // 命中缓存直接返回
        channel?.let { return@getChannel it }

        // A missing key caches "default", but a NameNotFoundException returns it without caching,
        // so the next call reads the manifest again.
        return try {
            // 从 Manifest 的 meta-data 读取 UMENG_CHANNEL，未配置时使用 "default"
            val appInfo = AppContext.get().packageManager
                .getApplicationInfo(App.instance.packageName, PackageManager.GET_META_DATA)
            val channelValue = appInfo.metaData.getString("UMENG_CHANNEL") ?: "default"
            channelValue.also { channel = it }
        } catch (e: PackageManager.NameNotFoundException) {
            "default"
        }
    }
}
