/*
 * Opens the help screen after a debounced click, starting it from the context of the view given at
 * construction rather than the clicked view.
 */
package com.lt.zhaoquanshenqi._work.home

import android.app.Activity
import android.content.Intent
import android.view.View
import app.widget.DebouncedClickListener
import com.lt.zhaoquanshenqi._work.setting.HelpA

class HelpClickListener(interval: Int, private val view: View, private val flag: Boolean) : DebouncedClickListener(interval) {
	override fun onDebouncedClick(v: View) {
		val context = view.context
		val intent = Intent(
			context,
			HelpA::class.java
		).apply {
			// Starting an activity from a non-Activity context needs NEW_TASK, because such a
			// context has no task to join.
			if (context !is Activity) {
				addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			// With flag set, a help screen already on top of the stack is reused rather than
			// stacked again.
			if (flag) {
				addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
		}
		context.startActivity(intent)
	}
}
