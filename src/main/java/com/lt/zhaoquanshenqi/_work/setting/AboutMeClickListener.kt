/*
 * Starts AboutMeA from the stored view's context, setting launch flags by the context type and
 * singleTop.
 */
package com.lt.zhaoquanshenqi._work.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import app.widget.DebouncedClickListener

/** 关于我们 */
class AboutMeClickListener(delay:Int, val view: View, val singleTop:Boolean):DebouncedClickListener(delay) {
    override fun onDebouncedClick(v: View) {
        // Uses the constructor's view, not the clicked v; SettingsA passes the same view for both.
        val context = view.context
        val intent = Intent(context, AboutMeA::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 必须添加标志
        }
        // 已位于栈顶时复用，不重复创建
        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        context.startActivity(intent)
    }
}
