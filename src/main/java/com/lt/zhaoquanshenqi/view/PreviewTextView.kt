/*
 * Text view that passes its XML attributes to PreviewHelper.applyAttrs at construction.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.image.PreviewHelper

class PreviewTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        PreviewHelper.applyAttrs(this, context, attrs)
    }

}
