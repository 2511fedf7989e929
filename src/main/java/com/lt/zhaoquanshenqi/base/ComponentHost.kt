/*
 * Shared contract for activities, fragments, dialogs and services that own a coroutine scope,
 * close listeners and registry disposables. Implementers create the scope with createScope and
 * call performClose when they end. After that, scope is null, so setClickListener handlers and
 * launchCoroutine do nothing. isAlive decides by concrete type whether bindLifecycle callbacks
 * still run.
 */
package com.lt.zhaoquanshenqi.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import app.common.ActiveContext
import app.common.CoroutineErrorHandler
import app.common.hideLoadingDialog
import app.common.showMessage
import app.common.DrawGuard
import app.common.ListenerRegistry
import app.ui.getActivity
import app.widget.DebouncedClickListener
import java.util.ArrayList
import java.util.LinkedList
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

interface ComponentHost {
	fun getCloseListeners(): LinkedList<() -> Unit>
	val thisName: String
	fun getDisposables(): ArrayList<Pair<Any?, Any?>>
	var scope: CoroutineScope?
	fun getContext(): Context?
	val baseActivity: BaseActivity?
	fun getHostFragmentManager(): FragmentManager
	/**
	 * Clicks pass through DebouncedClickListener with the given time. Each accepted click launches
	 * onClick in scope with the extra context, and once scope is null the click is dropped.
	 */
	fun setClickListener(
		view: View, time: Int = 500, coroutineContext: CoroutineContext = EmptyCoroutineContext, onClick: suspend CoroutineScope.(View) -> Unit
	): DebouncedClickListener = object : DebouncedClickListener(time) {
		override fun onDebouncedClick(v: View) {
			scope?.launch(coroutineContext) { onClick.invoke(this, v) }
		}
	}.also {
		view.setOnClickListener(it)
	}

	/**
	 * Returns the same lambda so callers can keep it for removeCloseListener, which removes by
	 * that reference.
	 */
	fun addCloseListener(listener: () -> Unit): () -> Unit = listener.also {
		getCloseListeners().add(it)
	}

	fun removeCloseListener(listener: () -> Unit) {
		getCloseListeners().remove(listener)
	}

	/**
	 * Listeners run before the scope is cancelled, so they can still use it. Both lists are
	 * cleared afterwards, which leaves a second call nothing to do.
	 */
	fun performClose() {
		DrawGuard.protect {
			getCloseListeners().forEach { it.invoke() }
			getCloseListeners().clear()
			scope?.cancel()
			scope = null
			getDisposables().forEach { ListenerRegistry.removeListener(it) }
			getDisposables().clear()
		}
	}

	/**
	 * bundle defaults to the host itself; run is skipped when bundle is null or isAlive is false.
	 */
	fun bindLifecycle(bundle: Any? = this, run: (Any) -> Unit) {
		if (bundle != null && isAlive()) {
			run(bundle)
		}
	}

	fun launchCoroutine(run: suspend CoroutineScope.() -> Unit): Job? = scope?.launch(block = run)

	// 这里如果是其他可销毁组件，则需要修改判断条件
	fun isAlive(): Boolean {
			// Any other implementer is treated as not alive, so bindLifecycle never runs for it.
			return when (this) {
				is Activity -> !isFinishing
				is BaseFragment -> !isClosed()
				is BaseDialog -> isShowing && !getContext()!!.getActivity().isFinishing
				is BaseService -> !isDestroyed
				else -> false
			}
		}

	fun createScope(): CoroutineScope {
		// SupervisorJob isolates child failures, CoroutineName uses thisName, and ActiveContext
		// carries this host in the coroutine context.
		return CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineErrorHandler + CoroutineName(
			thisName
		) + ActiveContext(this))
	}

	fun showWaitDialog(message: String? = null): Dialog? {
		return showMessage(message)
	}

	fun dismissWaitDialog() {
		hideLoadingDialog()
	}
}
