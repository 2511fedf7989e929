/*
 * A Fragment base that runs each lifecycle callback inside DrawGuard.protect, logs it with the tag
 * fragment, and then calls an open hook for subclasses. A coroutine scope is created in onCreate
 * and replaced in onCreateView if it is no longer active. The closed flag becomes false in
 * onViewCreated and true again at the first of onDestroyView, onDestroy or onDetach. That callback
 * runs performClose, which also hands the fragment to LeakWatcher. The root view comes from
 * onCreateContentView, or else from onCreateLayout as a layout id or View. Resume and pause are
 * reported to MobclickAgent, and wait dialogs are delegated to a BaseActivity host.
 */
package com.lt.zhaoquanshenqi.base

import kotlin.coroutines.CoroutineContext
import app.widget.DebouncedClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Job
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.common.DrawGuard
import app.common.LeakWatcher
import app.common.forceDebug
import app.ui.toBaseActivity
import com.umeng.analytics.MobclickAgent
import app.view.ViewOwner
import app.view.ViewResolver
import java.util.ArrayList
import java.util.LinkedList

/**
 * Fragment 基类 — 提供生命周期日志、协程作用域、查找、控件绑定等功能
 */
abstract class BaseFragment : Fragment(), ComponentHost, ViewOwner {
    override var scope: CoroutineScope? = null
    /**
     * Assigned only on the onCreateLayout path; when onCreateContentView supplies the view, it
     * stays unset and reading it throws.
     */
    protected lateinit var hostView: View

    /**
     * Set in onAttach before onAttachContext runs; onCreateView passes it to onCreateLayout as the
     * context.
     */
    protected lateinit var hostActivity: FragmentActivity
    /**
     * The simple class name, used in every log line and as the MobclickAgent page name.
     */
    override val thisName: String = javaClass.getSimpleName()
    private val closeListeners: LinkedList<() -> Unit> = LinkedList<() -> Unit>()
    private val disposables: ArrayList<Pair<Any?, Any?>> = ArrayList<Pair<Any?, Any?>>()
    /**
     * Null while the fragment has no context, that is, before attach or after detach.
     */
    override val baseActivity: BaseActivity?
        get() = getContext()?.toBaseActivity()
    // 视图尚未创建或已销毁时为 true
    private var closed = true
    private val viewFinder = ViewResolver()

    override fun performClose() {
        forceDebug("${thisName}#onClose()", "fragment")
        super<ComponentHost>.performClose()
        // Runs after the shared close work, so the fragment is watched only once it has been
        // closed.
        LeakWatcher.watch(this, thisName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        DrawGuard.protect {
            forceDebug("${thisName}#onActivityCreated()", "fragment")
            super.onActivityCreated(savedInstanceState)
            // The bundle is passed on unchanged and is null when there is no saved state.
            onRestoreState(savedInstanceState)
        }
    }

    override fun onAttach(context: Context) {
        DrawGuard.protect {
            forceDebug("${thisName}#onAttach()", "fragment")
            super.onAttach(context)
            // requireActivity throws if no activity is attached; it follows super.onAttach, where
            // the host is set.
            hostActivity = requireActivity()
            onAttachContext(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        DrawGuard.protect {
            // Created before super.onCreate and onInitData, so subclasses can launch coroutines
            // while initialising data.
            scope = createScope()
            forceDebug("${thisName}#onCreate()", "fragment")
            super.onCreate(savedInstanceState)
            onInitData(savedInstanceState)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return DrawGuard.protect {
            val scope = scope
            // When the view is recreated, for example on return from the back stack, a scope that
            // is no longer active is replaced; an active one is kept.
            if (scope == null || !scope.isActive) {
                this.scope = createScope()
            }
            forceDebug("${thisName}#onCreateView()", "fragment")
            val contentView = onCreateContentView(inflater, container, savedInstanceState)
            // A non-null view from the hook is returned as it is; onCreateLayout is not called and
            // hostView is not set.
            if (contentView != null) {
                return contentView
            } else {
                val layout = onCreateLayout(hostActivity)
                val inflatedView: View
                if (layout is Int) {
                    // attachToRoot is false because the FragmentManager adds the view to the
                    // container itself.
                    inflatedView = inflater.inflate(layout, container, false)
                } else {
                    if (layout !is View) {
                        // Any value other than an Int or a View, for example a String, ends
                        // creation with this exception.
                        throw RuntimeException("Fragment没有View,如果不需要View请考虑直接继承Fragment")
                    }
                    inflatedView = layout
                }
                hostView = inflatedView
                return hostView
            }
        }
    }

    override fun onDestroy() {
        DrawGuard.protect {
            forceDebug("${thisName}#onDestroy()", "fragment")
            // performClose runs at most once per view lifetime, because closed is set right after it.
            // onDestroyView, onDestroy and onDetach can all reach this check, also while the
            // activity is finishing.
            if (!closed) {
                performClose()
            }
            // Set even when performClose was skipped, so later teardown callbacks see the fragment
            // as closed.
            closed = true
            super.onDestroy()
            onDestroyed()
        }
    }

    override fun onDestroyView() {
        DrawGuard.protect {
            forceDebug("${thisName}#onDestroyView()", "fragment")
            if (!closed) {
                performClose()
            }
            closed = true
            super.onDestroyView()
            onViewDestroyed()
        }
    }

    override fun onDetach() {
        DrawGuard.protect {
            forceDebug("${thisName}#onDetach()", "fragment")
            if (!closed) {
                performClose()
            }
            closed = true
            super.onDetach()
            onDetached()
        }
    }

    override fun onPause() {
        DrawGuard.protect {
            forceDebug("${thisName}#onPause()", "fragment")
            super.onPause()
            // Paired with onPageStart in onResume under the same name, so each resumed period is
            // reported as one page visit.
            MobclickAgent.onPageEnd(thisName)
            onPaused()
        }
    }

    override fun onResume() {
        DrawGuard.protect {
            forceDebug("${thisName}#onResume()", "fragment")
            super.onResume()
            MobclickAgent.onPageStart(thisName)
            onResumed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        DrawGuard.protect {
            forceDebug("${thisName}#onSaveInstanceState()", "fragment")
            super.onSaveInstanceState(outState)
            onSaveState(outState)
        }
    }

    override fun onStart() {
        DrawGuard.protect {
            forceDebug("${thisName}#onStart()", "fragment")
            super.onStart()
            onStarted()
        }
    }

    override fun onStop() {
        DrawGuard.protect {
            forceDebug("${thisName}#onStop()", "fragment")
            super.onStop()
            onStopped()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        DrawGuard.protect {
            forceDebug("${thisName}#onViewCreated()", "fragment")
            // Set before the subclass hook runs, so a close after onInitView runs performClose;
            // between onCreateView and this point the flag is still true.
            closed = false
            super.onViewCreated(view, savedInstanceState)
            onInitView(view, savedInstanceState)
        }
    }

    override fun setClickListener(view: View, time: Int, coroutineContext: CoroutineContext, onClick: suspend CoroutineScope.(View) -> Unit): DebouncedClickListener {
        return super<ComponentHost>.setClickListener(view, time, coroutineContext, onClick)
    }

    override fun getDisposables(): ArrayList<Pair<Any?, Any?>> {
        return disposables
    }

    override fun getCloseListeners(): LinkedList<() -> Unit> {
        return closeListeners
    }

    override fun addCloseListener(listener: () -> Unit): () -> Unit {
        return super<ComponentHost>.addCloseListener(listener)
    }

    override fun removeCloseListener(listener: () -> Unit) {
        super<ComponentHost>.removeCloseListener(listener)
    }

    /**
     * 判断 Fragment 是否已关闭，或宿主 Activity 不存在或正在结束
     */
    fun isClosed(): Boolean {
        val activity = getActivity()
        // For example, with closed false but the activity finishing, this returns true, because
        // any one condition is enough.
        return closed || activity == null || activity.isFinishing()
    }

    /**
     * 创建协程作用域
     */
    override fun createScope(): CoroutineScope {
        return super<ComponentHost>.createScope()
    }

    /**
     * 子类实现：还原状态
     */
    open fun onRestoreState(savedInstanceState: Bundle?) {
    }

    /**
     * 子类实现：创建内容组件
     *
     * @return 若子类接管布局显示，则返回 view；否则返回 null
     */
    open fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    /**
     * 子类实现：连接上下文
     */
    open fun onAttachContext(context: Context) {
    }

    /**
     * 子类实现：初始化数据
     */
    open fun onInitData(savedInstanceState: Bundle?) {
    }

    /**
     * 创建布局
     *
     * @param context 上下文对象
     * @return id 或者 View 或者异常
     */
    abstract fun onCreateLayout(context: Context): Any

    /**
     * 子类实现：初始化控件
     *
     * @param view Fragment 的根 View
     */
    abstract fun onInitView(view: View, savedInstanceState: Bundle?)

    /**
     * Fragment 启动后
     */
    open fun onStarted() {
    }

    /**
     * 子类实现：返回状态
     *
     * @return true 已经处理 false 没有处理
     */
    open fun onHandleBackPressed(activity: BaseActivity): Boolean {
        // The default of false reports the back press as not handled.
        return false
    }

    /**
     * Fragment 停止后
     */
    open fun onStopped() {
    }

    /**
     * 子类实现：保存状态
     */
    open fun onSaveState(outState: Bundle) {
    }

    override fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job? {
        return super<ComponentHost>.launchCoroutine(block)
    }

    override fun isAlive(): Boolean {
        return super<ComponentHost>.isAlive()
    }

    open fun onResumed() {
    }

    /**
     * Fragment 暂停后
     */
    open fun onPaused() {
    }

    /**
     * Fragment 解除关联后
     */
    open fun onDetached() {
    }

    open fun onDestroyed() {
    }

    open fun onViewDestroyed() {
    }

    final override fun <T : View> findView(owner: ViewOwner, id: Int, viewClass: Class<T>): T? {
        // Final, so every subclass looks views up through the same ViewResolver instance.
        return viewFinder.findView(owner, id, viewClass)
    }

    override fun getHostFragmentManager(): FragmentManager {
        // Unlike BaseDialog, which uses the activity's manager, a fragment hosts children in its
        // own child manager.
        return getChildFragmentManager()
    }

    override fun showWaitDialog(message: String?): Dialog? {
        val activity = getActivity()
        // Returns null when the fragment is detached or its activity is not a BaseActivity.
        return (activity as? BaseActivity)?.showWaitDialog(message)
    }

    override fun dismissWaitDialog() {
        val activity = getActivity()
        if (activity is BaseActivity) {
            // Without a BaseActivity host, this does nothing.
            activity.dismissWaitDialog()
        }
    }

}
