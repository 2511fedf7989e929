/*
 * Vertical LinearLayout that centers an image above a text. Both child views are public so callers
 * can fill them in.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class NoItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    val iv = ImageView(context)
    val tv = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(iv)
        addView(tv)
    }

}
