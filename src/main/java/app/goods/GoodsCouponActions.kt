/*
 * Reports each coupon share to the server and fills goods list rows. shareCoupon first sends a
 * fire-and-forget counter request with the title and commission. It then branches on bean.type.
 * Type 1 fetches a share password inside an activity coroutine, builds the share text and puts it
 * on the clipboard. Type 2 uses couponShareUrl directly. Both branches schedule a delayed action
 * and then either open a coupon page or copy the link and show a toast. bindGoodsItem fills one
 * row and connects its clicks to the detail page and to shareCoupon.
 */
package app.goods

import android.widget.ImageView
import android.widget.TextView
import app.common.AppNavigator
import app.common.ClipboardUtil
import app.common.ToastHelper
import app.core.AppContext
import app.core.CoroutineLauncher
import app.ui.enqueueCall
import app.ui.getBaseActivityOf
import app.ui.getResourceString
import app.ui.hide
import app.ui.loadImage
import app.ui.requestWithRetry
import app.ui.setViewClick
import app.ui.show
import com.lt.ltviewsx.lt_recyclerview.ItemHolder
import com.lt.ltviewsx.lt_recyclerview.SimpleLtAdapter
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.model.GoodBean
import com.lt.zhaoquanshenqi.view.HttpLtRecyclerViewIsObject

fun shareCoupon(
    bean: GoodBean,
    activity: BaseActivity,
    openCouponPage: Boolean = true
) {
    // Runs for every type. For a type other than 1 or 2, nothing else happens, because the when
    // below has no else branch.
    AppContext.apiService.goodsQuery_goodsNumberPlus(
        bean.title,
        bean.commission
    ).enqueueCall()
    when (bean.type) {
        1 //淘宝
        -> activity.launchCoroutine {
            // The dialog stays up while the request, clipboard writes and navigation run. It is
            // dismissed only as the last step.
            activity.showWaitDialog()
            val content = AppContext.apiService.goodsQuery_toPassword(
                bean.title, "https:${bean.couponShareUrl}"
                , bean.photoUrl, channel = 0
            ).let { requestWithRetry(it) }
            val text =
                bean.title + "\n[在售价]${bean.oldMoney}--[券后价]${bean.newMoney}" + "\n复制这条信息," + content + ",到[手机淘宝]即可查看"
            // Kept in BaseActivity.clipboardText as well as on the system clipboard, so both hold
            // the same text.
            BaseActivity.clipboardText = text
            ClipboardUtil.setText(activity, text)
            // Scheduled after 10000 ms whether or not the coupon page is opened.
            CoroutineLauncher.launchDelayed(10000, action = TaobaoCouponAdAction)
            if (openCouponPage) {
                AppNavigator.openTaobaoCoupon(activity)
            } else {
                ToastHelper.showToast("已复制优惠券链接(口令)到剪切板,快去分享吧!")
            }
            activity.dismissWaitDialog()
        }
        2 //京东
        -> {
            // Unlike type 1, there is no server request and no wait dialog. The raw couponShareUrl
            // is opened or copied.
            CoroutineLauncher.launchDelayed(10000, action = JdCouponAdAction)
            if (openCouponPage) {
                // Opened with AppContext.context rather than the passed activity.
                AppNavigator.openWebView(
                    AppContext.context,
                    "京东领券",
                    bean.couponShareUrl
                )
            } else {
                ClipboardUtil.setText(
                    activity,
                    bean.couponShareUrl
                )
                ToastHelper.showToast("已复制优惠券链接(口令)到剪切板,快去分享吧!")
            }
        }
    }
}

fun SimpleLtAdapter<*>.bindGoodsItem(bean: GoodBean, position: Int, holder: ItemHolder, rvObj: HttpLtRecyclerViewIsObject) {
    val itemView = holder.itemView
    itemView.findViewById<ImageView>(R.id.ivGoodsPhoto).loadImage(bean.photoUrl, rounding = "10")
    itemView.findViewById<TextView>(
        R.id.tvGoodsCouponMoney
    ).text = bean.couponMoney + getResourceString(R.string.element)
    itemView.findViewById<TextView>(
        R.id.tvGoodsCouponBottomMoney
    ).text = bean.newMoney
    // Shown unconditionally first because the else branch hides it. A recycled row from an unknown
    // type would otherwise keep the label hidden.
    val ch = itemView.findViewById<TextView>(R.id.tvChannel)
    ch.show()
    when (bean.type) {
        //分别是淘宝,京东,拼多多,天猫
        1 -> {
            // The number of full-width spaces in front of the title follows the label length:
            // three for the two-character labels and four for the three-character label of type 3.
            itemView.findViewById<TextView>(
                R.id.tvChannel
            ).text = "淘宝"
            itemView.findViewById<TextView>(
                R.id.tvGoodsTitle
            ).text = "　　　" + bean.title
        }
        2 -> {
            itemView.findViewById<TextView>(
                R.id.tvChannel
            ).text = "京东"
            itemView.findViewById<TextView>(
                R.id.tvGoodsTitle
            ).text = "　　　" + bean.title
        }
        3 -> {
            itemView.findViewById<TextView>(
                R.id.tvChannel
            ).text = "拼多多"
            itemView.findViewById<TextView>(
                R.id.tvGoodsTitle
            ).text = "　　　　" + bean.title
        }
        4 -> {
            itemView.findViewById<TextView>(
                R.id.tvChannel
            ).text = "天猫"
            itemView.findViewById<TextView>(
                R.id.tvGoodsTitle
            ).text = "　　　" + bean.title
        }
        else -> {
            // Unknown types hide the label and show the title without padding.
            itemView.findViewById<TextView>(R.id.tvChannel).hide()
            itemView.findViewById<TextView>(R.id.tvGoodsTitle).text = bean.title
        }
    }

    setViewClick(holder) {
        // Reads the item at the click-time position from rvObj.mList rather than using the bean
        // captured at bind time.
        val item = rvObj.mList[it] as GoodBean
        val activity = itemView.getBaseActivityOf()
        val view = itemView.findViewById<ImageView>(R.id.ivGoodsPhoto)
        AppNavigator.openGoodsDetail(activity, item, view)
    }

    // Uses the default openCouponPage of true.
    setViewClick(holder, itemView.findViewById(R.id.tvGoodsToSnapUp)) {
        // Like the row click, this resolves the item from rvObj.mList at click time.
        val item = rvObj.mList[it] as GoodBean
        shareCoupon(item, itemView.getBaseActivityOf())
    }
}
