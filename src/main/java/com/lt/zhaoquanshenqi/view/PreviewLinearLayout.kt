/*
 * LinearLayout that passes its XML attributes to PreviewHelper.applyAttrs once construction
 * finishes.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.image.PreviewHelper

class PreviewLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        PreviewHelper.applyAttrs(this, context, attrs)
    }

}
