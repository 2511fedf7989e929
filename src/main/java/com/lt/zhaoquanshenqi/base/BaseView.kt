package com.lt.zhaoquanshenqi.base

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Base of the app's plain custom views.
 */
open class BaseView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr)
