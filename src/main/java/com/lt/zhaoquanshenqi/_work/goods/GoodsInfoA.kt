/*
 * Shows a product detail screen built from a GoodBean passed as the parcelable extra "bean".
 * Without it, the screen shows a toast and a wait dialog, then closes itself after one second.
 * Otherwise it fills the price, title and channel views and sets up an image carousel whose taps
 * open a full preview. It also wires two back controls and two share buttons to the same bean. The
 * window is made translucent first, so the back icon is shifted down by the status bar height.
 */
package com.lt.zhaoquanshenqi._work.goods

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.common.StatusBarUtil
import app.common.ToastHelper
import app.core.CoroutineLauncher
import app.goods.shareCoupon
import app.image.PicturePreviewHelper
import app.widget.DebouncedClickListener
import app.ui.dimenToPixelSize
import app.ui.getColorRes
import app.ui.getResourceString
import app.ui.hide
import app.ui.loadImage
import app.ui.setTint
import app.widget.ScrollPosition
import com.lt.ltviewsx.lt_scrollimageview.LtScrollImageView
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.activity.WebViewActivity
import com.lt.zhaoquanshenqi.model.GoodBean
import com.lt.zhaoquanshenqi.view.PreviewTextView

class GoodsInfoA : WebViewActivity() {
    private val mode = 2

    override fun createContentView(savedInstanceState: Bundle?): Int {
        return R.layout.a_goods_info
    }


    override fun initViews(bundle: Bundle?) {
        StatusBarUtil.setTranslucent(this, true)

        val bean = intent.getParcelableExtra<GoodBean?>("bean")

        // The early return keeps every later view binding from running without a bean.
        if (bean == null) {
            showWaitDialog()
            ToastHelper.showToast("获取商品信息失败")
            CoroutineLauncher.delay(1000) {
                dismissWaitDialog()
                finish()
            }
            return
        }

        findViewById<TextView>(R.id.tvGoodsCouponMoney).text =
            bean.couponMoney + getResourceString(R.string.element)
        findViewById<TextView>(R.id.tvGoodsCouponBottomMoney).text = bean.newMoney
        findViewById<TextView>(R.id.tvGoodsCouponBottomMoney2).text = bean.newMoney
        // Types 1 to 4 each pick a fixed channel label, and any other value, such as 0 or 5, hides
        // the label instead.
        when (bean.type) {
            1 -> {
                findViewById<TextView>(R.id.tvChannel).text = "淘宝"
            }

            2 -> {
                findViewById<TextView>(R.id.tvChannel).text = "京东"
            }

            3 -> {
                findViewById<TextView>(R.id.tvChannel).text = "拼多多"
            }

            4 -> {
                findViewById<TextView>(R.id.tvChannel).text = "天猫"
            }

            else -> {
                findViewById<TextView>(R.id.tvChannel).hide()
            }
        }

        // Each URL is loaded with loadImage, and a tap opens the preview at the tapped index over
        // the same photoUrls list.
        findViewById<LtScrollImageView>(R.id.siv)
            .setPosition(ScrollPosition.RIGHT_BOTTOM)
            .setImageUrls(bean.photoUrls, 0, R.mipmap.___1_, R.mipmap.dian,
                { imageView, url -> imageView.loadImage(url) },
                { _, index ->
                    PicturePreviewHelper.openPreview(index, bean.photoUrls)
                },
                null)

        // Assigning the flags replaces any others on the paint, leaving strike-through to mark the
        // old price.
        findViewById<TextView>(R.id.tvOldMoney).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.tvOldMoney).text = bean.oldMoney
        findViewById<TextView>(R.id.tvCoupon).text = "减 ${bean.couponMoney} 元"
        findViewById<TextView>(R.id.tvTitle).text = bean.title

        findViewById<ImageView>(R.id.ivBack).setTint(getColorRes(R.color.color_000000))
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :
            DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                onBackPressed()
            }
        })


        findViewById<ImageView>(R.id.ivBack).run {
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            // For example, a 72 px status bar plus dp10 resolving to 30 px gives a 102 px top
            // margin.
            lp.topMargin = StatusBarUtil.getStatusBarHeight() + (dimenToPixelSize(R.dimen.dp10))
            this.layoutParams = lp
        }

        // Both the icon and this view go back, and each ignores repeat taps within 500 ms.
        findViewById<View>(R.id.vBack).setOnClickListener(object : DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                onBackPressed()
            }
        })


        findViewById<PreviewTextView>(R.id.tvGetCoupon).setOnClickListener(object :
            DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                shareCoupon(bean, this@GoodsInfoA)
            }
        })


        // Makes the same share call as tvGetCoupon but passes false as the third argument.
        findViewById<TextView>(R.id.tvShearCoupon).setOnClickListener(object :
            DebouncedClickListener(500) {
            override fun onDebouncedClick(v: View) {
                shareCoupon(bean, this@GoodsInfoA, false)
            }
        })


    }


}
