/*
 * Starts screens and external apps: a browser chooser, in-app web pages for the user agreement and
 * privacy policy, the Taobao app, and the goods detail screen with a shared-element transition.
 * The agreement and policy pages build their URLs from ServerSelector's base URL and go through
 * openWebView, which hands title and url extras to WebViewActivity.
 */
package app.common

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.server.ServerSelector
import app.ui.toPair
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi._work.goods.GoodsInfoA
import com.lt.zhaoquanshenqi.activity.WebViewActivity
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.model.GoodBean

object AppNavigator {

    public fun openInBrowser(context: Context, url: String) {
        val view = Intent()
        view.action = Intent.ACTION_VIEW
        val uri = Uri.parse(url)
        view.data = uri
        // The chooser is shown only if some activity can handle the VIEW intent; otherwise a toast
        // asks the user to download a browser.
        if (view.resolveActivity(context.packageManager) != null) {
            view.resolveActivity(context.packageManager)
            context.startActivity(
                Intent.createChooser(
                    view,
                    context.getString(R.string.Please_select_he_browser)
                )
            )
        } else {
            ToastHelper.showToast(context.getString(R.string.Please_download_the_browser))
        }
    }

    public fun openUserAgreement(activity: BaseActivity) {
        // The base URL's string is joined to the path with no separator, so it needs a trailing
        // slash.
        openWebView(
            activity,
            "用户协议",
            ServerSelector.getBaseUrl().toString() + "help/user_agreement"
        )
    }

    public fun openPrivacyPolicy(activity: BaseActivity) {
        openWebView(
            activity,
            "隐私政策",
            ServerSelector.getBaseUrl().toString() + "help/privacy_agreement"
        )
    }

    public fun openTaobaoCoupon(context: Context) {
        // Any exception thrown while launching the package is caught and replaced by a toast
        // asking to install Taobao.
        try {
            context.startActivity(
                context.packageManager
                    .getLaunchIntentForPackage("com.taobao.taobao")
            );
            Toast.makeText(
                context,
                "请点击'查看详情'并点击'立即领劵'领取优惠券",
                Toast.LENGTH_LONG
            ).show()
            Toast.makeText(
                context,
                "请点击'查看详情'并点击'立即领劵'领取优惠券",
                Toast.LENGTH_LONG
            ).show()
        } catch (ignored: Exception) {
            ToastHelper.showToast("请安装淘宝APP")
        }
    }

    public fun openGoodsDetail(activity: BaseActivity, bean: GoodBean, photoAnimView: View) {
        // Pairs the view with the transition name "photos" for the scene transition into
        // GoodsInfoA.
        val p = toPair(photoAnimView, "photos")
        val intent = Intent(activity, GoodsInfoA::class.java)
        // putExtra accepts the bean only as a Parcelable or Serializable.
        intent.putExtra("bean", bean)
        ContextCompat.startActivity(
            activity, intent,
            ActivityOptions.makeSceneTransitionAnimation(activity, p).toBundle()
        )
    }

    public fun openWebView(
        context: Context,
        title: String?,
        url: String?
    ) {
        val intent = Intent(context, WebViewActivity::class.java)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // A null title or url is sent as an empty string.
        intent.putExtra("title", title ?: "")
        intent.putExtra("url", url ?: "")
        context.startActivity(intent)
    }
}
