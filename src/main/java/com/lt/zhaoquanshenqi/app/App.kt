/*
 * Application entry that sets up process-wide state. onCreate stores the singleton, keeps a looper
 * loop restarting after reported errors, counts started activities and reads the app name. Heavier
 * setup waits for an explicit initApp call, which runs once: it creates appScope, schedules the
 * dispatcher swap, initialises the list-view library, runs StartupTask and then initAnalytics.
 * initAnalytics does nothing unless the startup preference flag is true; it then configures Umeng
 * analytics, Bugly crash reporting and the ad SDK, each guarded so that a failure is reported
 * rather than thrown.
 */
package com.lt.zhaoquanshenqi.app

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import androidx.multidex.MultiDexApplication
import app.ads.AdManager
import app.common.CoroutineErrorHandler
import app.common.getIo
import app.common.getDefault
import app.common.PrefsStore
import app.common.StartupTask
import app.common.TaskScheduler
import app.common.ToastHelper
import app.common.reportException
import app.core.AppContext
import app.core.CoroutineLauncher
import app.runtime.UmengChannel
import app.server.DebugConfig
import app.server.PageIds
import com.lt.ltviewsx.lt_recyclerview.LtEnvironment
import com.lt.zhaoquanshenqi.R
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.FileReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class App : MultiDexApplication() {

	/**
	 * Assigned only by initApp, so reading it before that call throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var appScope: CoroutineScope
	/**
	 * Set once by initApp and never reset, so any later initApp call returns immediately.
	 */
	var isStarted = false
		private set
	/**
	 * Number of activities between onStart and onStop; reaching zero triggers releaseResources.
	 */
	private var activityCount: Int = 0

	companion object {
		@JvmStatic
		lateinit var instance: App
			private set
		/**
		 * Lets callers test for the singleton without the lateinit exception that reading instance
		 * before onCreate would throw.
		 */
		val hasInstance: Boolean
			get() = ::instance.isInitialized
		var appName: String = ""
			private set

		/**
		 * Returns the current process name, or null when it cannot be read. From API 28 the
		 * platform call is used; below that, or if the call yields null, the first line of
		 * /proc/<pid>/cmdline is read.
		 */
		fun getCurrentProcessName(): String? {
			//需要注意  AndroidP开放了新的API来获取进程名
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				val name = Application.getProcessName()
				if (name != null) {
					return name
				}
			}
			var bufferedReader: BufferedReader? = null
			return try {
				bufferedReader = BufferedReader(FileReader("/proc/" + Process.myPid() + "/cmdline"))
				var processName: String? = bufferedReader.readLine()
				if (!TextUtils.isEmpty(processName)) {
					// cmdline pads the name with NUL characters, which fall below ' ' and are
					// stripped by this trim along with whitespace.
					processName = processName!!.trim { it <= ' ' }
				}
				processName
			} catch (throwable: Throwable) {
				reportException(throwable)
				null
			} finally {
				try {
					bufferedReader?.close()
				} catch (exception: Throwable) {
					exception.printStackTrace()
				}
			}
		}

		// 通过反射替换 Dispatchers 的 Default 和 IO
		private fun initDispatchers() {
			AppContext.prepare()
			// If getDeclaredField or set throws, the exception is reported and any field not yet
			// replaced keeps its dispatcher, so a failure on Default also skips IO.
			try {
				val defaultField = Dispatchers.javaClass.getDeclaredField("Default")
				defaultField.isAccessible = true
				defaultField.set(Dispatchers, Dispatchers.getDefault())
				val ioField = Dispatchers.javaClass.getDeclaredField("IO")
				ioField.isAccessible = true
				ioField.set(Dispatchers, Dispatchers.getIo())
			} catch (ex: Throwable) {
				reportException(ex)
			}
		}
	}

	fun initAnalytics() {
		// Without the stored startup flag nothing here is initialised, including the ad SDK at the
		// end.
		if (!PrefsStore.getBoolean(PageIds.startupKey())) {
			return
		}
		val isUploadProcess = AppContext.isUploadProcess
		try {
			UMConfigure.setLogEnabled(DebugConfig.isDebug)
			UMConfigure.init(this, "YOUR_UMENG_APP_KEY", UmengChannel.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null)
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
			MobclickAgent.setCatchUncaughtExceptions(false)
		} catch (ex: Throwable) {
			reportException(ex)
		}
		try {
			val userStrategy = CrashReport.UserStrategy(this)
			userStrategy.appChannel = UmengChannel.getChannel()
			userStrategy.isUploadProcess = isUploadProcess
			// Bugly is initialised only when AppContext reports this process as the upload
			// process; in other processes the strategy is built and dropped.
			if (isUploadProcess) {
				CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", DebugConfig.isDebug, userStrategy)
			}
		} catch (ex: Throwable) {
			reportException(ex)
		}
		// Runs even if either SDK block above failed, since both catch their own errors.
		initSdks()
	}

	fun initApp() {
		// The flag is set before any work, so a failure later in this method is not retried by a
		// second call.
		if (isStarted) {
			return
		}
		isStarted = true
		// SupervisorJob keeps one failing child from cancelling the scope, and Main.immediate runs
		// launched code at once when already on the main thread.
		appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineErrorHandler + CoroutineName("App"))
		TaskScheduler.schedule { initDispatchers() }
		try {
			LtEnvironment.init(this)
		}catch (ex:Throwable){
			reportException(ex)
		}
		// Run startup tasks
		StartupTask().run()
		initAnalytics()

	}

	public override fun onCreate() {
		super.onCreate()
		// Set first so that code reached from the rest of onCreate can use App.instance.
		instance = this
		// Each Looper.loop() call that throws is reported. In debug builds the exception is
		// rethrown, which ends the loop; otherwise the outer while re-enters Looper.loop().
		CoroutineLauncher.startThread {
			// Looper.loop() 抛出异常后记录并重新进入循环
			while (true) {
				try {
					while (true) {
						Looper.loop()
					}
				} catch (ex: Throwable) {
					reportException(ex)
					if (DebugConfig.isDebug) {
						throw ex
					}
				}
			}
		}
		registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
			override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
			override fun onActivityStarted(activity: Activity) {
				activityCount++
			}

			override fun onActivityResumed(activity: Activity) {}
			override fun onActivityPaused(activity: Activity) {}
			override fun onActivityStopped(activity: Activity) {
				activityCount--
				if (activityCount <= 0) {
					activityCount = 0
					releaseResources()
				}
			}

			override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
			override fun onActivityDestroyed(activity: Activity) {}
		})
		appName = getString(R.string.app_name)
	}

	private fun initSdks() {
		AdManager.initSdk()
	}

	private fun releaseResources() {
		ToastHelper.resetFlag()
	}
}
