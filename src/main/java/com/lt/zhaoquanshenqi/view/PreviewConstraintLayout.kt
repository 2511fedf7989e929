/*
 * ConstraintLayout that passes its XML attributes to PreviewHelper.applyAttrs once construction
 * finishes.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.PreviewHelper

class PreviewConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // Runs after the superclass constructor, so the layout is fully built when the helper
        // receives it.
        PreviewHelper.applyAttrs(this, context, attrs)
    }

}
