/*
 * Context extensions that build a new view with the receiver context and no attribute set on every
 * call, leaving all configuration to the caller.
 */
package app.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.lt.zhaoquanshenqi.view.MyImageView
import com.lt.zhaoquanshenqi.view.MyProgressBar

fun Context.createView() = View(this)

fun Context.createLinearLayout() = LinearLayout(this)

fun Context.createTextView() = androidx.appcompat.widget.AppCompatTextView(this)

fun Context.createProgressBar() = MyProgressBar(this)

fun Context.createImageView() = MyImageView(this)
