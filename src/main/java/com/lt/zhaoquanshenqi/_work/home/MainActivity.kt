/*
 * Hosts the home screen: it wires the search, title, settings and help clicks, fills a grid with
 * one big-coupon entry and runs a rolling hint line. On resume it loads hot goods into that line
 * once, or shows a fixed hint when the stored preference is off. New intents with boolean extras
 * can finish, recreate or restart the app through LaunchActivity.
 */
package com.lt.zhaoquanshenqi._work.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.PrefsStore
import app.common.ToastHelper
import app.common.UpdateChecker
import app.core.AppContext
import app.guide.GuideDialogs
import app.runtime.ActivityStack
import app.server.PageIds
import app.ui.getResourceString
import app.ui.requestWithRetry
import app.ui.setLayoutAdapter
import app.ui.setVisible
import com.lt.zhaoquanshenqi.R
import com.lt.zhaoquanshenqi.activity.LaunchActivity
import com.lt.zhaoquanshenqi.base.BaseActivity
import com.lt.zhaoquanshenqi.model.HomeTypeBean
import com.lt.zhaoquanshenqi.view.AutoVerticalScrollTextView

class MainActivity : BaseActivity() {
	private var lastBackPressTime: Long = 0
	/**
	 * A first back press, or one more than 2000 ms after the last, only shows a toast and records
	 * the time. A second press within 2000 ms exits: presses at 10000 and 11500 ms exit, while
	 * presses at 10000 and 12500 ms just show the toast again.
	 */
	override fun handleBackPressed() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastHelper.showToast(getString(R.string.double_click_finish_app))
			lastBackPressTime = System.currentTimeMillis()
		} else {
			ActivityStack.exitApp(this)
		}
	}

	/**
	 * Read at construction; SearchClickListener compares the shown hint against this text, so the
	 * default hint is never forwarded as a search hint.
	 */
	internal val clickShearHint: String = getResourceString(R.string.click_shear_coupon)
	
	override fun createContentView(savedInstanceState: Bundle?): Int? {
		return R.layout.activity_main
	}
	
	override fun initViews(savedInstanceState: Bundle?) {
		UpdateChecker.checkUpdate(this)
		GuideDialogs.showGuide(this)
		findViewById<TextView>(R.id.tvSearch).setOnClickListener(SearchClickListener(500, this))
		findViewById<TextView>(R.id.tvTitle).setOnClickListener(TitleClickListener(500, this))
		findViewById<AutoVerticalScrollTextView>(R.id.autoTv).showText(clickShearHint).setInterval(3000L)
		findViewById<ImageView>(R.id.ivScan).setVisible(false)
		findViewById<ImageView>(R.id.ivSettings).apply {
			setOnClickListener(SettingsClickListener(500, this, true))
		}
		findViewById<ImageView>(R.id.ivHelp).apply {
			setOnClickListener(HelpClickListener(500, this, true))
		}
		val rv = findViewById<RecyclerView>(R.id.rv)
		// The same one-entry list is passed both as the adapter's list and as its items.
		rv.setLayoutAdapter((arrayOf(
			HomeTypeBean(R.mipmap.icon, getString(R.string.BigCoupon))
		).toList()).let { HomeTypeAdapter(it, R.layout.item_home_type, it, R.layout.item_home_type, this) }, 4)
	}
	
	override fun onResumeExtra() {
		super.onResumeExtra()
		// When the preference is unset, this defaults to true.
		if (PrefsStore.getBoolean(PageIds.pages, true)) {
			// Hot goods are only fetched once, while no rolling hints are present yet
			if (findViewById<AutoVerticalScrollTextView>(R.id.autoTv).currDatas.isEmpty()) {
				launchCoroutine {
					val list = requestWithRetry(AppContext.getApiService().goodsQuery_queryHotGoods())
					// A null or empty result leaves the hint line empty, so a later resume tries
					// again.
					if (list.isNullOrEmpty()) {
						return@launchCoroutine
					}
					findViewById<AutoVerticalScrollTextView>(R.id.autoTv).setData(list)
				}
			}
		} else {
			findViewById<AutoVerticalScrollTextView>(R.id.autoTv).setText(clickShearHint)
		}
	}
	
	override fun onNewIntentExtra(intent: Intent?) {
		super.onNewIntentExtra(intent)
		// Only the first matching extra is acted on, checked in the order appExit, reCreate,
		// reCreate2.
		when {
			null != intent && intent.getBooleanExtra("appExit", false) -> {
				finish()
			}
			
			null != intent && intent.getBooleanExtra("reCreate", false) -> {
				recreate()
			}
			
			null != intent && intent.getBooleanExtra("reCreate2", false) -> {
				finish()
				startActivity(Intent(this, LaunchActivity::class.java))
			}
		}
	}
}
