/*
 * Starts RecommendSettingA from the stored view's context, adding launch flags by context type and
 * singleTop.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import app.widget.DebouncedClickListener

/** 推荐设置 */
class RecommendClickListener(delay:Int, val view: View, val singleTop:Boolean):DebouncedClickListener(delay) {
    override fun onDebouncedClick(v: View) {
        val context = view.context
        val intent = Intent(context, RecommendSettingA::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // When true, a RecommendSettingA already on top of the stack is reused rather than stacked
        // again.
        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        context.startActivity(intent)
    }
}
