/*
 * MyImageView that passes its XML attributes to PreviewHelper.applyAttrs at construction.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.util.AttributeSet
import app.image.PreviewHelper

class PreviewImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : MyImageView(context, attrs, defStyleAttr) {

    init {
        PreviewHelper.applyAttrs(this, context, attrs)
    }

}
