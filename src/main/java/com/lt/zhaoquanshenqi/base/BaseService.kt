/*
 * Base class for services that maps the Service lifecycle onto ComponentHost: onCreate builds the
 * coroutine scope and onDestroy closes it through onClose and performClose. Each lifecycle
 * callback runs inside DrawGuard.protect, logs through forceDebug and then calls an empty open
 * hook, which subclasses override instead of the Service methods. onCreate and onDestroy also
 * record the Umeng page start and end. Members that need an activity, a fragment manager or a
 * dialog throw RuntimeException.
 */
package com.lt.zhaoquanshenqi.base

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.common.DrawGuard
import app.common.LeakWatcher
import app.common.forceDebug
import com.umeng.analytics.MobclickAgent
import java.util.ArrayList
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope

abstract class BaseService : Service(), ComponentHost {
	override var scope: CoroutineScope? = null
	private var bound = false
	override fun getDisposables(): ArrayList<Pair<Any?, Any?>> = disposables

	override fun getContext(): Context? {
			return this@BaseService
		}

	private val disposables = ArrayList<Pair<Any?, Any?>>()
	private val closeListeners = LinkedList<() -> Unit>()
	override val thisName = javaClass.simpleName
	override fun getCloseListeners(): LinkedList<() -> Unit> = closeListeners

	open fun getBinder(intent: Intent): IBinder? = null

	/**
	 * Starts true and is cleared in onCreate, so isDestroyed, which ComponentHost.isAlive reads,
	 * is true both before creation and after destruction.
	 */
	private var destroyed = true

	/**
	 * A subclass that overrides this must still reach performClose, or the close listeners, the
	 * scope and the registry entries are not released.
	 */
	open fun onClose() {
		forceDebug("${thisName}#onClose()","service")
		performClose()
	}

	override val baseActivity: Nothing
		get() = throw RuntimeException()

	override fun getHostFragmentManager(): Nothing = throw RuntimeException()

	override fun showWaitDialog(message: String?): Nothing = throw RuntimeException()

	override fun dismissWaitDialog() {
		notSupported()
	}

	override fun onBind(intent: Intent): IBinder? {
		DrawGuard.protect {
			bound = true
			forceDebug("${thisName}#onBind()","service")
			// Returns straight from onBind, so the null below is reached only when the protected
			// block does not complete.
			return getBinder(intent)
		}
		return null
	}

	override fun onCreate() {
		DrawGuard.protect {
			destroyed = false
			forceDebug("${thisName}#onCreate()","service")
			super.onCreate()
			MobclickAgent.onPageStart(thisName)
			// Created after super.onCreate and before onServiceCreated, so the hook can already
			// launch coroutines.
			scope = createScope()
			onServiceCreated()
		}
	}

	override fun onDestroy() {
		DrawGuard.protect {
			destroyed = true
			// onClose calls performClose(), cancelling the scope before super.onDestroy.
			onClose()
			forceDebug("${thisName}#onDestroy()","service")
			super.onDestroy()
			// Watched only after super.onDestroy, once the service is expected to be released.
			LeakWatcher.watch(this, thisName)
			MobclickAgent.onPageEnd(thisName)
			onServiceDestroyed()
		}
	}

	override fun onRebind(intent: Intent?) {
		DrawGuard.protect {
			bound = true
			forceDebug("${thisName}#onRebind()","service")
			super.onRebind(intent)
			onServiceRebound(intent)
		}
	}

	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		DrawGuard.protect {
			forceDebug("${thisName}#onStartCommand()","service")
			onServiceStarted(intent, flags, startId)
			return super.onStartCommand(intent, flags, startId)
		}
		// Fallback used only when the protected block does not return a value.
		return START_STICKY_COMPATIBILITY
	}

	override fun onUnbind(intent: Intent?): Boolean {
		DrawGuard.protect {
			bound = false
			forceDebug("${thisName}#onUnbind()","service")
			onServiceUnbound(intent)
			return super.onUnbind(intent)
		}
		return false
	}

	open fun notSupported(): Nothing = throw RuntimeException()
	val isDestroyed: Boolean
		get() = destroyed

	open fun onServiceStarted(intent: Intent, flags: Int, startId: Int) {

	}

	open fun onServiceDestroyed() {

	}

	open fun onServiceUnbound(intent: Intent?) {

	}

	open fun onServiceRebound(intent: Intent?) {

	}

	open fun onServiceCreated() {

	}
}
