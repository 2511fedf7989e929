/*
 * An AlertDialog base that ties a coroutine scope and one round of close work to each showing.
 * show() clears isClosed and replaces the scope when it is null or no longer active. dismiss() and
 * onStop() both pass through the isClosed check, and performClose() sets the flag before
 * delegating to ComponentHost's default, so close work runs once however the dialog goes away. The
 * Android callbacks run inside DrawGuard.protect and then call the open hooks onInitData,
 * onStarted and onStopped. The close-listener and disposable lists are held here and handed to
 * ComponentHost through getDisposables and getCloseListeners.
 */
package com.lt.zhaoquanshenqi.base

import kotlin.coroutines.CoroutineContext
import app.widget.DebouncedClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Job
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.common.DialogHelper
import app.common.DrawGuard
import app.common.forceDebug
import app.ui.toBaseActivity
import java.util.ArrayList
import java.util.LinkedList

/**
 * AlertDialog 基类 — 统一生命周期管理与协程作用域
 *
 * @param activity Activity 实例
 * @param themeResId 主题资源
 * @param thisName   日志标签
 */
abstract class BaseDialog(activity: Activity, themeResId: Int, override val thisName: String) :
        AlertDialog(activity, themeResId), ComponentHost {
    /**
     * Replaced by show() whenever it is null or no longer active, so each showing starts with a
     * live scope.
     */
    override var scope: CoroutineScope? = null
    /**
     * Returned by getCloseListeners(), which gives the ComponentHost default methods this
     * instance's own list.
     */
    private val closeListeners: LinkedList<() -> Unit> = LinkedList<() -> Unit>()
    /**
     * Returned by getDisposables(), so every dialog instance keeps a separate list.
     */
    private val disposables: ArrayList<Pair<Any?, Any?>> = ArrayList<Pair<Any?, Any?>>()
    /**
     * The !! throws if the dialog has no context instead of returning null. Unlike the fragment's
     * nullable version, callers never see null.
     */
    override val baseActivity: BaseActivity
        get() = getContext()!!.toBaseActivity()
    /**
     * Starts false, so a dismiss or onStop before the first show() still runs performClose once.
     */
    private var isClosed = false

    override fun performClose() {
        // The flag is set before the shared close work, so a dismiss or onStop triggered during it
        // does not run performClose again.
        isClosed = true
        forceDebug("${thisName}#onClose()", "dialog")
        super<ComponentHost>.performClose()
    }

    override fun dismiss() {
        DrawGuard.protect {
            forceDebug("${thisName}#dismiss()", "dialog")
            // performClose runs before super.dismiss, while the dialog is still showing. Together with
            // the same check in onStop, this means close work runs once per showing.
            if (isClosed.not()) {
                performClose()
            }
            super.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        DrawGuard.protect {
            forceDebug("${thisName}#onCreate()", "dialog")
            super.onCreate(savedInstanceState)
            // The hook runs after super.onCreate, so the AlertDialog content has been set up when
            // subclasses initialise data.
            onInitData(savedInstanceState)
        }
    }

    override fun onStart() {
        DrawGuard.protect {
            forceDebug("${thisName}#onStart()", "dialog")
            super.onStart()
            onStarted()
        }
    }

    override fun onStop() {
        DrawGuard.protect {
            forceDebug("${thisName}#onStop()", "dialog")
            if (isClosed.not()) {
                // Covers the case where the dialog stops without going through dismiss(). After
                // dismiss() has run, the flag is already set and this is skipped.
                performClose()
            }
            super.onStop()
            onStopped()
        }
    }

    override fun show() {
        DrawGuard.protect {
            isClosed = false
            val scope = scope
            // An active scope left over from an earlier showing is kept rather than replaced.
            if (scope == null || !scope.isActive) {
                this.scope = createScope()
            }
            super.show()
        }
    }

    /**
     * 根据需要，创建一个 scope
     *
     * @return scope
     */
    override fun createScope(): CoroutineScope {
        return super<ComponentHost>.createScope()
    }

    override fun setClickListener(view: View, time: Int, coroutineContext: CoroutineContext, onClick: suspend CoroutineScope.(View) -> Unit): DebouncedClickListener {
        return super<ComponentHost>.setClickListener(view, time, coroutineContext, onClick)
    }

    /**
     * 子类实现：对话框启动后
     */
    open fun onStarted() {
    }

    /**
     * 子类实现：对话框停止后
     */
    open fun onStopped() {
    }

    /**
     * 立即展示该对话框（支持链式调用）
     *
     * @return BaseDialog
     */
    fun showChained(): BaseDialog {
        // Through show(), so a chained showing also resets isClosed and gets an active scope.
        show()
        return this
    }

    override fun showWaitDialog(message: String?): Dialog? {
        return super<ComponentHost>.showWaitDialog(message)
    }

    override fun getDisposables(): ArrayList<Pair<Any?, Any?>> {
        return disposables
    }

    override fun getCloseListeners(): LinkedList<() -> Unit> {
        return closeListeners
    }

    /**
     * 子类实现：初始化数据
     */
    open fun onInitData(savedInstanceState: Bundle?) {
    }

    override fun addCloseListener(listener: () -> Unit): () -> Unit {
        return super<ComponentHost>.addCloseListener(listener)
    }

    override fun removeCloseListener(listener: () -> Unit) {
        super<ComponentHost>.removeCloseListener(listener)
    }

    /**
     * 安全地尝试关闭Dialog。
     * 使用到[DialogHelper.dismissSafely]
     */
    open fun safeDismiss() {
        // Goes through DialogHelper instead of calling dismiss() directly, so the dismiss and
        // onStop checks still decide whether close work runs.
        DialogHelper.dismissSafely(this)
    }

    override fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job? {
        return super<ComponentHost>.launchCoroutine(block)
    }

    override fun isAlive(): Boolean {
        return super<ComponentHost>.isAlive()
    }

    override fun dismissWaitDialog() {
        super<ComponentHost>.dismissWaitDialog()
    }

    override fun getHostFragmentManager(): FragmentManager {
        // A dialog has no fragment manager of its own, so it uses the activity's; this throws
        // through baseActivity if the context is missing.
        return baseActivity.getHostFragmentManager()
    }

}
