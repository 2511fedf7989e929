/*
 * Binds the home grid entries, each with an image and a label, and hands every item's click to
 * OpenBigCouponAction, which acts only on the value 0.
 */
package com.lt.zhaoquanshenqi._work.home

import android.widget.ImageView
import android.widget.TextView
import app.ui.loadImage
import app.ui.setViewClick
import com.lt.ltviewsx.lt_recyclerview.ItemHolder
import com.lt.ltviewsx.lt_recyclerview.SimpleLtAdapter
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.model.HomeTypeBean

class HomeTypeAdapter(
	private val list: List<HomeTypeBean>,
	private val layoutRes: Int,
	items: List<HomeTypeBean?>?, itemLayout: Int,
	private val activity: MainActivity
) : SimpleLtAdapter<HomeTypeBean?>(items!!, itemLayout, null) {
	override fun bindData(holder: ItemHolder, item: HomeTypeBean?, position: Int) {
		// A null item reaching binding makes this cast throw.
		val bean: HomeTypeBean = item as HomeTypeBean
		holder.itemView.findViewById<ImageView>(R.id.ivItemHome).loadImage(bean.img)
		holder.itemView.findViewById<TextView>(R.id.tvItemHome).text = bean.text

		setViewClick(holder, click = OpenBigCouponAction(activity))
	}
}
