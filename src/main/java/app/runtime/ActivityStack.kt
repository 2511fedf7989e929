/*
 * Keeps a process-wide stack of live BaseActivity instances, newest on top, so code without an
 * Activity reference can look up, finish or exit screens. Callers push and remove activities
 * themselves; peekCurrent also drops finishing entries from the top as it goes.
 */
package app.runtime

import app.common.AppLauncher
import com.lt.zhaoquanshenqi._work.home.MainActivity
import com.lt.zhaoquanshenqi.base.BaseActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.ArrayDeque

object ActivityStack {
    /**
     * The head of the deque is the top of the stack, because push and peek both work on the head.
     */
    private val activities: ArrayDeque<BaseActivity> = ArrayDeque()

    fun push(activity: BaseActivity): ActivityStack {
        activities.push(activity)
        return this
    }

    fun finishAll(): ActivityStack {
        activities.forEach {
            it.finish()
        }
        activities.clear()
        return this
    }

    fun findActivity(cls: Class<*>): BaseActivity? {
        // Matches the exact class only, newest first, so subclasses of cls are not found.
        return activities.find { it.javaClass == cls }
    }

    fun peekCurrent(): BaseActivity? {
        if (activities.isEmpty()) return null
        // 返回栈顶未结束的 Activity；栈顶已结束时将其出栈
        while (activities.size > 0) {
            val top = activities.peek()
            // Example: the stack [A finishing, B] drops A and returns B.
            if (top == null || top.isFinishing) {
                activities.remove(top)
            } else {
                return top
            }
        }
        return null
    }

    fun exitApp(context: Context) {
        val mainActivityInfo = ActivityStack.findActivity(MainActivity::class.java)
        if (mainActivityInfo != null) {
            val intent = Intent(context, MainActivity::class.java)
            // Starting an Activity from a non-Activity context needs NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("appExit", true)
            context.startActivity(intent)
        } else {
            finishAll()
        }
    }

    fun markAppExit(){
        AppLauncher.restartApp(true)
    }

    fun remove(baseActivity: BaseActivity?): ActivityStack {
        baseActivity?.let {
            activities.remove(it)
        }
        return this
    }
}
