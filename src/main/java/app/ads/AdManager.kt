/*
 * Wraps the Pangle (CSJ) ad SDK: it configures and starts the SDK, preloads and shows a
 * full-screen video, and loads a splash ad into a caller-supplied container. initSdk must run
 * first, because its start callback sets sdkReady and loadSplashAd polls that flag before it
 * requests anything. The splash flow reports back only through the two lambdas it is given:
 * showSplash once the view is attached, and skipShowSplash on every failure or close. The video
 * flow keeps the loaded ad in a shared reference holder and shows it once the SDK reports it
 * cached.
 */
package app.ads

import android.view.ViewGroup

import app.common.debug
import app.common.ScreenSize
import app.core.AppContext
import app.runtime.ActivityStack
import app.server.DebugConfig

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.lt.zhaoquanshenqi.app.App
import com.lt.zhaoquanshenqi.base.BaseActivity

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.delay

object AdManager {

    /**
     * Set only by the start callback in initSdk and read by the wait loop in loadSplashAd; it
     * stays false until the SDK answers.
     */
    private var sdkReady = false

    /**
     * The SDK is configured with TTAdSdk.init and only then started; the start callback is the
     * single place that sets sdkReady.
     */
    fun initSdk() {
        TTAdSdk.init(
            AppContext.get(), TTAdConfig.Builder()
                // 媒体ID(穿山甲app id)
                .appId("YOUR_APP_ID")
                // 是否使用mediation功能
                .useMediation(true)
                // 使用TextureView
                .useTextureView(true)
                // 应用名称
                .appName(App.appName)
                // 落地页主题 TTAdConstant.TITLE_BAR_THEME_DARK 黑色 ---其它为白色
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                // 是否允许sdk展示通知栏提示
                .allowShowNotify(true)
                // 是否支持多进程
                .supportMultiProcess(true)
                // 允许直接下载的网络类型
                .directDownloadNetworkType(
                    TTAdConstant.NETWORK_STATE_WIFI,
                    TTAdConstant.NETWORK_STATE_MOBILE,
                    TTAdConstant.NETWORK_STATE_2G,
                    TTAdConstant.NETWORK_STATE_3G,
                    TTAdConstant.NETWORK_STATE_4G,
                    TTAdConstant.NETWORK_STATE_5G
                )
                // 主题状态
                .themeStatus(0)
                // debug开关，上架需关闭
                .debug(DebugConfig.isDebug())
                .setMediationConfig(
                    MediationConfig.Builder()
                        .setHttps(true)
                        .build()
                )
                .customController(object : TTCustomController() {
                    // Returning false tells the SDK it may not read location through this
                    // controller.
                    override fun isCanUseLocation(): Boolean {
                        return false
                    }

                    // Returning false likewise refuses the SDK access to phone state.
                    override fun isCanUsePhoneState(): Boolean {
                        return false
                    }
                })
                .build()
        )
        TTAdSdk.start(object : TTAdSdk.Callback {
            /**
             * 初始化成功
             */
            override fun success() {
                debug("App.initChuanShanJia.success 184 : " + TTAdSdk.isInitSuccess())
                sdkReady = true
            }

            /**
             * 初始化失败
             */
            override fun fail(code: Int, msg: String?) {
                debug("App.initChuanShanJia.fail 188 : $code,$msg")
                // Failure also sets the flag, so loadSplashAd stops waiting and still issues its
                // request instead of polling for the full four seconds.
                sdkReady = true
            }
        })
    }

    // 预加载视频
    fun loadFullScreenVideo() {
        // With no current activity there is nothing to build the loader from, so the method
        // quietly returns without loading.
        val activity = ActivityStack.peekCurrent() ?: return
        // A mutable holder that the listener callbacks write and showFullScreenVideo reads, since
        // the ad arrives in one callback and is shown from another.
        val ad = Ref.ObjectRef<TTFullScreenVideoAd?>()
        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(activity)
        adNativeLoader.loadFullScreenVideoAd(
            AdSlot.Builder()
                .setCodeId("YOUR_FULLSCREEN_CODE_ID")
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        .setMuted(true)
                        .setVolume(0.7f)
                        .setBidNotify(true)
                        .build()
                )
                .build(),
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    debug("AdUtil.onError 26 : $code $message")
                }

                override fun onFullScreenVideoAdLoad(fullVideoAd: TTFullScreenVideoAd?) {
                    debug("AdUtil.onFullScreenVideoAdLoad 32 : $fullVideoAd")
                    // Loading only stores the ad; nothing is shown until a cached callback fires.
                    ad.element = fullVideoAd
                }

                override fun onFullScreenVideoCached() {
                    debug("AdUtil.onFullScreenVideoCached 37 : ")
                    // This no-argument variant shows whatever the load callback stored; if that is
                    // still null, showFullScreenVideo does nothing.
                    showFullScreenVideo(ad, activity)
                }

                // This variant first replaces the stored ad with the one it receives, then shows
                // it.
                override fun onFullScreenVideoCached(fullVideoAd: TTFullScreenVideoAd?) {
                    debug("AdUtil.onFullScreenVideoCached 40 : $fullVideoAd")
                    ad.element = fullVideoAd
                    // 预加载成功 可以展示广告
                    showFullScreenVideo(ad, activity)
                }
            }
        )
    }

    // 开屏加载
    suspend fun loadSplashAd(
        activity: BaseActivity,
        skipShowSplash: () -> Unit,
        rootViewGroup: ViewGroup,
        showSplash: () -> Unit
    ) {
        // 等待SDK初始化完成，最多约4秒
        var i = 0
        // The loop runs at most 401 times with a 10 ms delay each, so about 4 s, and exits early
        // once the flag is set.
        while (i <= 400 && !sdkReady) {
            delay(10)
            i++
        }
        // The request goes out whether or not the SDK reported ready; the trailing 4000 passed to
        // loadSplashAd is the SDK's load timeout in milliseconds.
        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(activity)
        val slot = AdSlot.Builder()
            .setCodeId("YOUR_SPLASH_CODE_ID")
            // 期望的广告尺寸，取屏幕宽高
            .setImageAcceptedSize(ScreenSize.getWidth(activity), ScreenSize.getHeight(activity))
            .build()
        //加载广告并展示
        adNativeLoader.loadSplashAd(
            slot,
            object : TTAdNative.CSJSplashAdListener {
                // Load success alone does nothing; the view is attached only in
                // onSplashRenderSuccess.
                override fun onSplashLoadSuccess() {
                    debug("LaunchActivity.onSplashLoadSuccess 97 : ")
                }

                override fun onSplashLoadFail(error: CSJAdError?) {
                    // A failed load ends the splash through the caller's skip path.
                    skipShowSplash.invoke()
                    debug("LaunchActivity.onSplashLoadFail 103 : ${error?.code} ${error?.msg}")
                }

                override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                    val threadName = Thread.currentThread().name
                    debug("LaunchActivity.onSplashRenderSuccess 108 : $ad $threadName")
                    // A null ad cannot be shown, so the caller skips ahead.
                    if (ad == null) {
                        skipShowSplash.invoke()
                        return
                    }
                    debug("LaunchActivity.onSplashAdLoad 101 : ${ad.interactionType}")
                    val splashView = ad.splashView
                    // Without a view, or once the activity is no longer alive, attaching would be
                    // pointless, so the caller skips instead.
                    if (splashView == null || !activity.isAlive()) {
                        skipShowSplash.invoke()
                        return
                    }
                    // Clears the container first so the splash view is its only child.
                    rootViewGroup.removeAllViews()
                    rootViewGroup.addView(
                        splashView,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    )
                    // Called only after the view is in the container, so the caller reveals a
                    // filled layout.
                    showSplash.invoke()
                    // 设置SplashView的交互监听器
                    ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                        override fun onSplashAdShow(ad: CSJSplashAd?) {
                            debug("LaunchActivity.onSplashAdShow 127 : $ad")
                        }

                        override fun onSplashAdClick(ad: CSJSplashAd?) {
                            debug("LaunchActivity.onSplashAdClick 132 : $ad")
                        }

                        override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
                            // Closing, whatever closeType says, leaves through the same skip path
                            // as the failures.
                            skipShowSplash.invoke()
                            debug("LaunchActivity.onSplashAdClose 139 : $ad $closeType")
                        }
                    })
                }

                override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
                    // A render failure is handled the same as a load failure.
                    skipShowSplash.invoke()
                    debug("LaunchActivity.onSplashRenderFail 114 : $ad ${error?.code} ${error?.msg}")
                }
            },
            4000
        )
    }

    /**
     * Shows the stored ad, if any, in the given activity under the GAME_GIFT_BONUS scene and then
     * attaches an interaction listener.
     */
    private fun showFullScreenVideo(
        ad: Ref.ObjectRef<TTFullScreenVideoAd?>,
        activity: BaseActivity
    ) {
        ad.element?.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null)
        // The listener is set after the show call, and all of its callbacks are empty, so video
        // events have no effect here.
        ad.element?.setFullScreenVideoAdInteractionListener(object :
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

            // 广告下载条点击
            override fun onAdVideoBarClick() {

            }

            // 视频广告跳过
            override fun onSkippedVideo() {

            }

            // 视频播放完毕
            override fun onVideoComplete() {

            }

            // 视频广告展示
            override fun onAdShow() {

            }

            // 视频关闭
            override fun onAdClose() {

            }

        })
    }
}
