/*
 * BaseView that passes its XML attributes to PreviewHelper.applyAttrs at construction.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.util.AttributeSet
import com.lt.zhaoquanshenqi.base.BaseView
import app.image.PreviewHelper

class PreviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : BaseView(context, attrs, defStyleAttr) {

    init {
        PreviewHelper.applyAttrs(this, context, attrs)
    }

}
