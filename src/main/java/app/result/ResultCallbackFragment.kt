/*
 * Starts an activity for result on behalf of a caller object and hands the result to whichever
 * instance of the caller's class is alive when the result arrives. startForResult stores the
 * caller's class, the callback, the intent and the resultOk flag, and must run before the fragment
 * is created, because onCreate launches the stored intent. onActivityResult finds the current
 * caller through ActivityStack, removes this fragment and invokes the callback. The callback sits
 * both in a static map keyed by class and in a field. Only the class references and the flag are
 * written to saved state.
 */
package app.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.common.DrawGuard
import app.common.ToastHelper
import app.common.info
import app.common.reportException
import app.core.AppContext
import app.runtime.ActivityStack
import app.ui.findFragment
import app.view.ViewOwner
import app.view.ViewResolver
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity
import java.util.HashMap

class ResultCallbackFragment<T : Any> : Fragment(), ViewOwner {
    private var fragmentClass: Class<*>? = null
    private var activityClass: Class<out BaseActivity>? = null
    private var fallbackCallback: ((Any, Intent?) -> Unit)? = null
    private var pendingIntent: Intent? = null
    private var resultOk = true
    private var viewResolver = ViewResolver()

    private fun detachFragment() {
        activity?.supportFragmentManager?.apply {
            beginTransaction().remove(this@ResultCallbackFragment).commitAllowingStateLoss()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun startForResult(t: T, callback: (T, Intent?) -> Unit, intent: Intent, resultOk: Boolean): ResultCallbackFragment<T>? {
        // When no activity matches the intent, it returns null before recording anything, so the
        // caller should not add this fragment.
        val resolvedActivity = intent.resolveActivity(AppContext.get().packageManager)
        if (resolvedActivity == null) {
            ToastHelper.showToastRes(R.string.ResultCallbackFragment_activity_not_find)
            info("请求的intent找不到:$intent", "ResultCallbackFragment")
            return null
        }
        val clazz = t.javaClass
        // For a fragment caller the host activity's class is kept too, so the result can later be
        // routed through that activity to the fragment. For an activity caller activityClass stays
        // null.
        if (t is Fragment) {
            activityClass = DrawGuard.protect {
                (t.activity as BaseActivity).javaClass
            }
        }
        // Keyed by class, so a second pending request from the same caller class replaces the
        // first one's callback.
        pendingCallbacks[clazz] = callback as (Any, Intent?) -> Unit
        this.fallbackCallback = callback
        this.fragmentClass = clazz
        this.pendingIntent = intent
        this.resultOk = resultOk
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The static entry is preferred and removed on use. The field copy serves when the map
        // holds no entry for the class.
        val callback: ((Any, Intent?) -> Unit)? = pendingCallbacks.remove(fragmentClass) ?: this.fallbackCallback
        if (callback == null) {

            return
        }
        // With no host activity class recorded, the caller itself is treated as the activity to
        // look up.
        val aClass = activityClass ?: fragmentClass as Class<out BaseActivity>
        val resultFragment = if (activityClass == null) {
            ActivityStack.findActivity(aClass)
        } else {
            val clazz2 = fragmentClass as Class<out Fragment>
            val baseActivity: BaseActivity? = ActivityStack.findActivity(aClass)
            if (baseActivity != null) {
                baseActivity.findFragment(clazz2)
            } else {
                null
            }
        }
        val targetFragment = resultFragment

        if (targetFragment == null) {

            return
        }
        // The transaction goes to the manager of the found caller, matching where the fragment was
        // expected to be added.
        val fm: FragmentManager = when (targetFragment) {
            is FragmentActivity -> targetFragment.supportFragmentManager
            is Fragment -> targetFragment.childFragmentManager
            else -> throw IllegalStateException("请检查jumpForResult()中的泛型T是否有问题")
        }
        fm.beginTransaction().remove(this).commitAllowingStateLoss()
        when {
            // Example: if resultOk is true and the result is RESULT_CANCELED, no callback runs. If
            // resultOk is false, the callback runs for any result code carrying this request code.
            resultCode == Activity.RESULT_OK && requestCode == 0x3C5 -> callback.invoke(targetFragment, intent)
            !resultOk && requestCode == 0x3C5 -> callback.invoke(targetFragment, intent)
        }
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance keeps its fields, including the intent and fallback callback,
        // across configuration changes.
        retainInstance = true

        // Restores only when the fields are empty, i.e. the fragment was rebuilt from saved state
        // rather than set up by startForResult.
        if (fragmentClass == null) {
            fragmentClass = savedInstanceState?.getSerializable("clazz") as? Class<*>
            activityClass = savedInstanceState?.getSerializable("mActivityClazz") as? Class<out BaseActivity>
            resultOk = savedInstanceState?.getBoolean("result_ok") ?: true
        }

        // Guard against Activity being null or finishing before we try to start for result
        val activityToGuard = activity
        if (activityToGuard == null || activityToGuard.isFinishing) {
            detachFragment()
            pendingCallbacks.remove(fragmentClass)
            info("ResultCallbackFragment2.onCreate 45 : activity is finishing", "ResultCallbackFragment")
            return
        }

        pendingIntent?.let { intent ->
            try {
                startActivityForResult(intent, 0x3C5)
            } catch (e: Exception) {
                reportException(e)
            }
        }
        // Cleared so the launch happens once per stored intent.
        pendingIntent = null
    }

    @Suppress("DEPRECATION")
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("clazz", fragmentClass)
        outState.putSerializable("mActivityClazz", activityClass)
        outState.putBoolean("result_ok", resultOk)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Shared by every instance, so a callback outlives the fragment that stored it until it is
         * removed.
         */
        private val pendingCallbacks = HashMap<Class<*>?, (Any, Intent?) -> Unit>()
    }

    override fun <T : View> findView(owner: ViewOwner, id: Int, viewClass: Class<T>): T? {
        // Lookups are delegated to the resolver held by this fragment.
        return viewResolver.findView(owner, id, viewClass)
    }

}
