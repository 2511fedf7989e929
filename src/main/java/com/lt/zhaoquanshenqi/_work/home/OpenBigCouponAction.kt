/*
 * Opens the big coupon screen when invoked with 0; the when has no else branch, so any other value
 * does nothing.
 */
package com.lt.zhaoquanshenqi._work.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lt.zhaoquanshenqi._work.coupon.BigCouponA

class OpenBigCouponAction(private val activity: MainActivity) : (Int) -> Unit {
	override fun invoke(v: Int) {
		when (v) {
			0 -> {
				val context: Context = activity
				val intent = Intent(context, BigCouponA::class.java).apply {
					if (context !is Activity) {
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					}
				}
				activity.startActivity(intent)
			}
		}
	}
}
