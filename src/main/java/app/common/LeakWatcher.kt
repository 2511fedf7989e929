/*
 * In debug builds only, looks up LeakCanary's AppWatcher singleton through reflection and passes
 * the object and its label to the object watcher.
 */
package app.common

import app.server.DebugConfig

object LeakWatcher {
    fun watch(any:Any,name:String){
        if(!DebugConfig.isDebug){
            return
        }
        val cls = Class.forName("leakcanary.AppWatcher")
        val instance = cls.getDeclaredField("INSTANCE").get(null)
        val watcher = cls.getMethod("getObjectWatcher").invoke(instance)
        watcher.javaClass.getMethod("watch", Any::class.java, String::class.java).invoke(
            watcher,
            any,name
        )
    }
}
