/*
 * Base activity for the app's screens. Each lifecycle callback runs the framework call inside a
 * try/catch that reports the error and rethrows it only in debug builds, and most of them then
 * call an empty *Extra hook that subclasses override. onCreate sets things up in a fixed order:
 * preview connection, optional circular-reveal entrance, app initialization, registration in
 * ActivityStack, window and status-bar styling, scope creation, the content view and initViews. On
 * resume it reads the clipboard after a delay and, if the text holds a new http(s) link, looks it
 * up as a goods record and shows a coupon dialog. It also owns one reusable loading dialog whose
 * dismissal is delayed 200 ms, and a closing path that runs performClose once before finishing.
 */
package com.lt.zhaoquanshenqi.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.PersistableBundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.common.AnimEvent
import app.common.ClipboardUtil
import app.common.DialogHelper
import app.common.showLoadingDialog
import app.common.KeyboardUtils
import app.common.PermissionHelper
import app.common.PermissionHelper2
import app.common.StatusBarUtil
import app.common.ToastHelper
import app.common.WindowUtil
import app.common.getIo
import app.common.debug
import app.common.reportException
import app.common.revealCircular
import app.http.EmptyResultException
import app.image.PreviewHelper
import app.runtime.ActivityStack
import app.runtime.MainHandler
import app.core.AppContext
import app.runtime.appInitializer
import app.runtime.isMainThread
import app.runtime.postDelayed
import app.runtime.runDelayed
import app.runtime.runOnMain
import app.server.DebugConfig
import app.ui.anyFragment
import app.ui.applyForegroundColor
import app.ui.applyRelativeSize
import app.ui.getResourceString
import app.ui.parseColorString
import app.ui.requestWithRetry
import app.ui.hide
import app.ui.loadImage
import app.view.ViewOwner
import app.view.ViewResolver
import app.view.findViewAs
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.activity.LaunchActivity
import com.lt.zhaoquanshenqi.activity.WebViewActivity
import com.lt.zhaoquanshenqi.view.PreviewTextView
import com.lt.zhaoquanshenqi.view.PreviewView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.LinkedList

abstract class BaseActivity : AppCompatActivity(), ComponentHost, ViewOwner {

    private val disposables = ArrayList<Pair<Any?, Any?>>()
    private val closeListeners = LinkedList<() -> Unit>()
    override fun getDisposables(): ArrayList<Pair<Any?, Any?>> = disposables
    override fun getCloseListeners(): LinkedList<() -> Unit> = closeListeners

    override val thisName: String = javaClass.simpleName
    override val baseActivity: BaseActivity get() = this
    override fun getContext(): Context = this

    /**
     * Created by createScope() in onCreate, before createContentView and initViews run, and used
     * by launchCoroutine for the clipboard lookup.
     */
    override var scope: CoroutineScope? = null

    /**
     * Set by performClose; closeActivity and onDestroy check it so the cleanup in performClose
     * runs once, whichever of the two comes first.
     */
    private var closed = false

    private var loadingDialog: Dialog? = null

    /** 延迟关闭加载框的 Runnable */
    private var pendingDismiss: Runnable? = null

    /**
     * Reveal centre read from the launching intent; -1 means no value was given. finish() plays
     * the closing reveal only when both coordinates are set.
     */
    private var revealX = -1
    private var revealY = -1

    private var viewDelegate = ViewResolver()

    override fun getHostFragmentManager(): FragmentManager = supportFragmentManager

    /**
     * The entrance reveal is skipped when the intent is missing, when it carries sourceBounds, or
     * when both coordinate extras are absent. If only one coordinate is given, the entrance still
     * plays with -1 for the other, but finish() will not play the closing reveal.
     */
    private fun startCircularReveal() {
        if (intent == null) {
            return
        }
        if (intent.sourceBounds != null) {
            return
        }
        revealX = intent.getIntExtra("jumpCircularRevealAnimatorX", -1)
        revealY = intent.getIntExtra("jumpCircularRevealAnimatorY", -1)
        if (revealX == -1 && revealY == -1) {
            return
        }
        // Duration in milliseconds, 400 unless the launcher passes jumpCircularRevealAnimatorTime.
        val time = intent.getLongExtra("jumpCircularRevealAnimatorTime", 400)
        val rootView = window.decorView
        // The decor view stays hidden until the first layout pass, when its size is known and the
        // reveal can start; otherwise the full window would flash before the animation.
        rootView.visibility = View.INVISIBLE
        // lateinit lets the listener refer to itself so it can unregister after the first layout
        // and play the reveal once.
        lateinit var listener: ViewTreeObserver.OnGlobalLayoutListener
        listener = ViewTreeObserver.OnGlobalLayoutListener {
            rootView.visibility = View.INVISIBLE
            rootView.revealCircular(time, revealX, revealY)
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * Fragments get the back press first: anyFragment is true when some open BaseFragment's
     * onHandleBackPressed consumes it, and only otherwise does onBackAction run.
     */
    override fun onBackPressed() {
        try {
            if (anyFragment {
                    if (it !is BaseFragment) {
                        return@anyFragment false
                    }
                    return@anyFragment !it.isClosed() && it.onHandleBackPressed(this)
                }) {
                return
            }
            onBackAction()
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    /**
     * Performs the framework's default back behaviour; onBackAction calls it and is the hook to
     * override when a subclass needs to intercept back.
     */
    open fun handleBackPressed() {
        super.onBackPressed()
    }

    open fun onBackAction() {
        handleBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            debug("$thisName#onCreate()", "activity")
            // Runs before super.onCreate, so the preview hookup is in place before the framework
            // restores any fragments.
            if (usesPreviewHelper()) {
                PreviewHelper.connect(this)
            }
            super.onCreate(savedInstanceState)
            startCircularReveal()
            // appInitDelay sets when the app initializer runs. For example, 0 runs init() now, 300
            // posts init() 300 ms later unless it has already run, and a negative value skips it.
            val ms = appInitDelay()
            if (ms == 0) {
                appInitializer().init()
            } else if (ms > 0 && !appInitializer().isInitialized()) {
                postDelayed(ms.toLong(), runnable = Runnable {
                    appInitializer().init()
                })
            }
            // Registered so ActivityStack.peekCurrent() can find this activity; performClose
            // removes it again.
            ActivityStack.push(this)
            WindowUtil.setup(this, false)
            if (isStatusBarEnabled()) {
                StatusBarUtil.setColor(this, R.color.main_color)
                StatusBarUtil.setLightMode(this)
            }
            // The scope exists before createContentView and initViews, so both may launch
            // coroutines.
            scope = createScope()
            // createContentView may return a layout id or a View. Any other type leaves the content
            // unset.
            when (val contentView = createContentView(savedInstanceState)) {
                is Int -> setContentView(contentView)
                is View -> setContentView(contentView)
            }
            // A view with id llLeft works as a back button; it goes through the reveal-aware
            // finish() below.
            findViewById<View?>(R.id.llLeft)?.setOnClickListener {
                finish()
            }
            initViews(savedInstanceState)
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onStart() {
        try {
            debug("$thisName#onStart()", "activity")
            super.onStart()
            onStartExtra()
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onResume() {
        try {
            debug("$thisName#onResume()", "activity")
            super.onResume()
            // Stays true until onPause.
            resumed = true
            // For LaunchActivity and WebViewActivity the return also skips onResumeExtra, not just
            // the clipboard check.
            when (javaClass) {
                LaunchActivity::class.java -> {
                    return
                }
                WebViewActivity::class.java -> {
                    return
                }
            }
            // Cancelling the task tagged "clip" first means quick resumes leave only one pending
            // check, which fires 1.5 s after the latest resume.
            MainHandler.cancel("clip")
            runDelayed(1500L, "clip") {
                val clipboard = ClipboardUtil.getText(this@BaseActivity)
                // clipboardText is shared across activities, so the same clipboard content is handled once
                // however many screens resume. CouponClickListener also stores its own copied text
                // here.
                if (clipboard == null || clipboard.isEmpty() || clipboard == clipboardText) {
                    //复制的内容为空或未变化
                    return@runDelayed
                }
                clipboardText = clipboard
                if (clipboard.isEmpty()) {
                    return@runDelayed
                }
                launchCoroutine {
                    when {
                        clipboard.indexOf("http://") == 0 || clipboard.indexOf("https://") == 0 -> {
                            resolveAndShowCoupon(clipboard)
                        }
                        clipboard.indexOf("http://") >= 0 || clipboard.indexOf("https://") >= 0 -> {
                            val extractUrlFromText = extractUrlFromText(clipboard)
                            resolveAndShowCoupon(extractUrlFromText)
                        }
                    }
                }
            }
            onResumeExtra()
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onPause() {
        try {
            debug("$thisName#onPause()", "activity")
            super.onPause()
            // Cleared here so the flag is true only between onResume and onPause.
            resumed = false
            onPauseExtra()
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onStop() {
        try {
            debug("$thisName#onStop()", "activity")
            super.onStop()
            onStopExtra()
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onDestroy() {
        try {
            debug("$thisName#onDestroy()", "activity")
            // Covers an activity destroyed without going through finish(), such as one the system
            // tears down, so it still leaves ActivityStack and drops its pending dismissal.
            if (!closed) {
                // 未经 finish() 关闭时补做清理
                performClose()
            }
            super.onDestroy()
            onDestroyExtra()
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        try {
            debug("$thisName#onSaveInstanceState()", "activity")
            super.onSaveInstanceState(outState)
            onSaveInstanceStateExtra(outState)
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        try {
            debug("$thisName#onRestoreInstanceState()", "activity")
            super.onRestoreInstanceState(savedInstanceState)
            onRestoreInstanceStateExtra(savedInstanceState)
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        try {
            debug("$thisName#onNewIntent()", "activity")
            super.onNewIntent(intent)
            // Replacing the stored intent makes later getIntent() calls, such as
            // startCircularReveal's, see the new extras.
            setIntent(intent)
            onNewIntentExtra(intent)
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        try {
            debug("$thisName#onSaveInstanceState2()", "activity")
            super.onSaveInstanceState(outState)
            onSaveInstanceStateExtra(outState, outPersistentState)
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onRestart() {
        try {
            debug("$thisName#onRestart()", "activity")
            super.onRestart()
            onRestartExtra()
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // Both permission helpers receive every result; neither is chosen by request code
            // here.
            PermissionHelper2.onRequestPermissionsResult(
                this,
                requestCode,
                permissions,
                grantResults
            )
            PermissionHelper.onRequestPermissionsResult(
                this,
                requestCode,
                permissions,
                grantResults
            )
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            // Runs before the touch is dispatched, so tapping outside an input can hide the soft
            // keyboard.
            KeyboardUtils.hideKeyboardOnTouch(this, it)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Reuses one dialog per activity: the first call creates it, later calls update its text and
     * show it again. Returns null if the activity is finishing.
     */
    override fun showWaitDialog(text: String?): Dialog? {
        return try {
            if (isFinishing) {
                return null
            }
            val pendingDismiss = pendingDismiss
            // The dismiss Runnable is created on the first show and kept. On later shows, removing
            // it from MainHandler cancels a dismissal still waiting from dismissWaitDialog, so the
            // same dialog stays up.
            if (pendingDismiss == null) {
                this.pendingDismiss = Runnable {
                    if (!isFinishing) {
                        DialogHelper.dismissSafely(loadingDialog)
                    }
                }
            } else {
                MainHandler.removeCallbacks(pendingDismiss)
            }
            // On the main thread the dialog is created or updated at once and returned. From other
            // threads the work is posted to the main thread, and the return value is whatever
            // loadingDialog holds at that moment.
            if (isMainThread()) {
                var dialog = loadingDialog
                if (dialog == null) {
                    dialog = try {
                        showLoadingDialog(this, text)
                    } catch (e: Exception) {
                        reportException(e)
                        null
                    }
                    loadingDialog = dialog
                } else {
                    if (!dialog.isShowing) {
                        dialog.findViewById<TextView?>(R.id.tv_load_dialog)?.text =
                            if (text.isNullOrEmpty()) getResourceString(R.string.loading) else text
                        dialog.show()
                    } else {
                        dialog.findViewById<TextView?>(R.id.tv_load_dialog)?.text =
                            if (text.isNullOrEmpty()) getResourceString(R.string.loading) else text
                    }
                }
                return dialog
            }
            runOnMain {
                val dialog = loadingDialog
                if (dialog == null) {
                    loadingDialog = try {
                        showLoadingDialog(this, text)
                    } catch (e: Exception) {
                        reportException(e)
                        null
                    }
                } else {
                    if (!dialog.isShowing) {
                        dialog.findViewById<TextView?>(R.id.tv_load_dialog)?.text =
                            if (text.isNullOrEmpty()) getResourceString(R.string.loading) else text
                        dialog.show()
                    } else {
                        dialog.findViewById<TextView?>(R.id.tv_load_dialog)?.text =
                            if (text.isNullOrEmpty()) getResourceString(R.string.loading) else text
                    }
                }
            }
            // Off the main thread this is read right after posting, before the posted block has
            // run.
            loadingDialog
        } catch (throwable: Throwable) {
            reportException(throwable)
            if (DebugConfig.isDebug){
                throw throwable
            }
            null
        }
    }
    /**
     * Dismissal is delayed 200 ms. Example: dismiss at t=0 and show at t=100 ms; the show removes
     * the Runnable, so the dialog never closes. Before the first show pendingDismiss is null and
     * this does nothing.
     */
    override fun dismissWaitDialog() {
        //延时取消对话框
        val pendingDismiss = pendingDismiss
        if (pendingDismiss != null) {
            MainHandler.removeCallbacks(pendingDismiss)
            postDelayed(200L, runnable = pendingDismiss)
        }
    }

    override fun finish() {
        try {
            // With a reveal centre from the intent, the activity plays the reveal over 400 ms and
            // closes only when the animation reports END. Without one it closes at once.
            if (revealX != -1 && revealY != -1) {
                val rootView = window.decorView
                rootView.revealCircular(400L, revealX, revealY) {
                    if (it === AnimEvent.END) {
                        closeActivity()
                    }
                }
            } else {
                closeActivity()
            }
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    /** 获取根视图组：优先 R.id.root，否则取内容区的第一个子 ViewGroup */
    open val rootViewGroup: ViewGroup get() {
        val ll = findViewById<View>(R.id.root)
        if (ll is ViewGroup) {
            return ll
        }
        val content = findViewById<ViewGroup>(android.R.id.content)
        if (content.childCount > 0) {
            content.getChildAt(0).let {
                if (it is ViewGroup) {
                    return it
                }
            }
        }
        // Falls back to the content frame itself when it has no children or its first child is not
        // a ViewGroup.
        return content
    }

    /**
     * Performs the real close and skips the reveal: performClose runs once, then super.finish().
     * In debug builds, calling it off the main thread throws.
     */
    fun closeActivity() {
        try {
            if (DebugConfig.isDebug && !isMainThread()) {
                throw RuntimeException()
            }
            if (!closed) {
                performClose()
            }
            super.finish()
        } catch (e: Throwable) {
            reportException(e)
            if (DebugConfig.isDebug){
                throw e
            }
        }
    }

    /**
     * Order matters here. closed is set first so later paths skip this method. The pending dismiss
     * is removed and run now rather than after 200 ms; the Runnable skips dismissal once
     * isFinishing is true, and closeActivity calls this before super.finish(). The keyboard is
     * hidden and the activity leaves ActivityStack.
     */
    override fun performClose() {
        debug("$thisName#onClose()", "activity")
        super.performClose()
        closed = true
        MainHandler.removeCallbacks(pendingDismiss)
        pendingDismiss?.run()
        KeyboardUtils.hideKeyboard(window.decorView)
        ActivityStack.remove(this)
    }

    /**
     * Final so every lookup goes through the shared ViewResolver instance held in viewDelegate.
     */
    final override fun <T : View> findView(owner: ViewOwner, id: Int, viewClass: Class<T>): T? {
        return viewDelegate.findView(owner, id, viewClass)
    }

    // ==================== 扩展钩子（子类按需重写） ====================

    /** 是否设置状态栏 */
    open fun isStatusBarEnabled(): Boolean = true

    /** 是否调用 PreviewHelper.connect */
    protected open fun usesPreviewHelper(): Boolean = true

    /** 初始化延迟的毫秒数，0 表示立即初始化，负数表示不初始化 */
    protected open fun appInitDelay(): Int = 0

    /** onNewIntent 扩展 */
    open fun onNewIntentExtra(intent: Intent?) {}

    /** onStart 扩展 */
    open fun onStartExtra() {}

    /** onResume 扩展 */
    open fun onResumeExtra() {}

    /** onPause 扩展 */
    open fun onPauseExtra() {}

    /** onStop 扩展 */
    open fun onStopExtra() {}

    /** onDestroy 扩展 */
    open fun onDestroyExtra() {}

    /** onRestart 扩展 */
    open fun onRestartExtra() {}

    /** onSaveInstanceState 扩展 */
    open fun onSaveInstanceStateExtra(outState: Bundle) {}

    /** onRestoreInstanceState 扩展 */
    open fun onRestoreInstanceStateExtra(outState: Bundle) {}

    /** onSaveInstanceState(Persistable) 扩展 */
    open fun onSaveInstanceStateExtra(outState: Bundle, outPersistentState: PersistableBundle) {}

    /**
     * Return a layout id (Int) or a View; any other value, including null, leaves the content view
     * unset.
     */
    protected abstract fun createContentView(savedInstanceState: Bundle?): Any?
    protected abstract fun initViews(savedInstanceState: Bundle?)

    /**
     * True between onResume and onPause.
     */
    private var resumed = false

    /**
     * 从文本中提取 URL（https:// 或 http:// 开头，到非 URL 字符为止）。
     */
    suspend fun extractUrlFromText(clipboard: String): String = withContext(Dispatchers.getIo()) {
        // The https link is used when the text has one; otherwise the first http link.
        var clipIndex = clipboard.indexOf("https://")
        if (clipIndex < 0) {
            clipIndex = clipboard.indexOf("http://")
        }
        var index = clipIndex + 7
        val endIndex = clipboard.length
        val pattern = Regex("[a-zA-Z0-9\\/\\.\\?&%=@_:]")
        while (index < endIndex) {
            if (!pattern.matches(clipboard[index].toString())) {
                return@withContext clipboard.substring(clipIndex, index)
            }
            index++
        }
        // The loop ran to the end of the text without a stop, so the link runs to the last
        // character.
        if (index == endIndex) {
            return@withContext clipboard.substring(clipIndex, endIndex)
        }
        return@withContext ""
    }

    /** 解析短链接，返回解析后的链接 */
    private suspend fun resolveRedirect(clipboard: String): String {
        // Sends the short link to goodsQuery_get301Url through requestWithRetry and returns the
        // link it yields.
        return requestWithRetry(AppContext.apiService.goodsQuery_get301Url(clipboard))
    }

    /**
     * 解析链接并展示商品优惠券对话框。
     */
    suspend fun resolveAndShowCoupon(clipboard: String) {
        // Only links that start with the short-link prefix below are resolved first; others are
        // queried as they are. Any empty link at either step stops without a dialog.
        if (clipboard.isEmpty()) return
        // 解析短链接
        val finalUrl = if (clipboard.indexOf("https://m.tb.cn") != 0) {
            clipboard
        } else {
            resolveRedirect(clipboard)
        }
        if (finalUrl.isEmpty()) return
        val call = AppContext.apiService.goodsQuery_getCoupon(1, finalUrl, hasCoupon = false)
        // The handler shows a "no coupon" toast and returns true for EmptyResultException, and
        // false for any other error.
        val response = requestWithRetry(call) { _, _, t ->
            if (t is EmptyResultException) { ToastHelper.showToast("该商品暂无优惠券"); true } else false
        }
        // Only the first goods record is used; an empty result shows a toast and no dialog.
        val good = response.getOrNull(0)
        if (good == null) {
            ToastHelper.showToast("检测到链接,查询无结果")
            return
        }
        // The dialog is shown on the topmost activity in ActivityStack, which need not be this
        // one; nothing is shown if the stack is empty or that activity is finishing.
        val act = ActivityStack.peekCurrent() ?: return
        if (!act.isFinishing) {
            lateinit var window: Window
            val content = DialogHelper.showDialog(act, DialogHelper.DialogPosition.WrapContentPosition) {
                window = it
                it.setContentView(R.layout.dialog_clip)
            }
            if (content != null) {
                val view = window.decorView
                view.findViewAs(R.id.iv, ImageView::class.java).loadImage(
                    good.photoUrl,
                    rounding = "2"
                )
                view.findViewAs(R.id.tvContent, TextView::class.java).text = good.title
                // With no coupon amount, the coupon views are hidden and the texts change to a
                // plain "found goods" prompt.
                if (good.couponMoney.isEmpty()) {
                    view.findViewAs(R.id.tvCoupon, PreviewTextView::class.java).visibility = View.INVISIBLE
                    view.findViewAs(R.id.tvCouponIcon, PreviewTextView::class.java).visibility = View.INVISIBLE
                    view.findViewAs(R.id.tvOldMoney, TextView::class.java).hide()
                    view.findViewAs(R.id.tvGet, PreviewTextView::class.java).text = "查看商品"
                    view.findViewAs(R.id.tvTitle, TextView::class.java).text = "检测到商品"
                } else {
                    view.findViewAs(R.id.tvCoupon, PreviewTextView::class.java).text = "${good.couponMoney}元"
                }
                val oldMoney = good.oldMoney
                val newMoney = good.newMoney
                // Span example: newMoney "9.9" gives "¥9.9". Range 0..1 shrinks the "¥" to 11/14
                // size, and range 1..4 (newMoney.length + 1) colours the digits.
                view.findViewAs(R.id.tvMoney, TextView::class.java).text =
                    "¥$newMoney"
                        .applyRelativeSize(0..1, 11f / 14f)
                        .applyForegroundColor(1..newMoney.length + 1, "#111111".parseColorString())
                view.findViewAs(R.id.tvOldMoney, TextView::class.java).apply {
                    paintFlags = (paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
                    text = oldMoney
                }
                val background = view.findViewAs(R.id.v, PreviewView::class.java)
                val getButton = view.findViewAs(R.id.tvGet, PreviewTextView::class.java)
                // One listener serves both the button and the background view, so its 500 ms
                // debounce covers taps on either.
                val listener = CouponClickListener(500, content, this@BaseActivity, finalUrl)
                getButton.setOnClickListener(listener)
                background.setOnClickListener(listener)
            }
        }
    }

    /**
     * Static, so every activity compares against the same last-seen text; a resume on another
     * screen does not look up the same clipboard contents again.
     */
    companion object {
        /** 最近一次处理的剪贴板文本（跨 Activity 共享） */
        var clipboardText: String = ""
    }
}
