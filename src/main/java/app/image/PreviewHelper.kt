/*
 * Hooks view inflation so that two layout attributes turn into backgrounds. connect installs a
 * Factory2 that lets AppCompat create each view and hands the view to applyAttrs. applyAttrs reads
 * the attributes and builds drawables through createBackground, combining them into a
 * StateListDrawable when a pressed or selected look is given.
 */
package app.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.LayoutInflaterCompat
import app.ui.parseColorString
import com.lt.zhaoquanshenqi.R

/**
 * Backgrounds from layout attributes (R.styleable.shapeAndSelectUtil): layout_shape is the view's
 * background, layout_select the background while pressed or selected. Both are written
 * "color" or "color-radius", e.g. "#f4f4f4-7" is a #f4f4f4 block with 7 px round corners.
 */
object PreviewHelper {

    /**
     * Makes the activity's inflater apply the attributes to every view that AppCompat creates (the
     * inflater makes the others itself). Must run before super.onCreate, while the activity's
     * inflater has no factory yet.
     */
    fun connect(activity: AppCompatActivity) {
        val inflater = LayoutInflater.from(activity)
        // A LayoutInflater accepts only one factory; setting another throws IllegalStateException.
        LayoutInflaterCompat.setFactory2(inflater, object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
                val view = activity.delegate.createView(parent, name, context, attrs)
                view?.let { applyAttrs(it, context, attrs) }
                return view
            }

            // The parentless overload forwards with a null parent, so both paths get the
            // attributes applied.
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                onCreateView(null, name, context, attrs)
        })
    }

    fun applyAttrs(view: View, context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.shapeAndSelectUtil)
        val shape = a.getString(R.styleable.shapeAndSelectUtil_layout_shape)
        val select = a.getString(R.styleable.shapeAndSelectUtil_layout_select)
        // Both strings are read before recycle, so the array is not needed past this point.
        a.recycle()
        if (shape == null && select == null) return
        // With only layout_select, the view's existing background, such as one from
        // android:background, stays as the normal state.
        val normal = if (shape != null) createBackground(context, shape) else view.background
        // StateListDrawable takes the first matching state, so the empty set goes last as the
        // fallback; pressed and selected each get their own drawable instance.
        view.background = if (select == null) normal else StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), createBackground(context, select))
            addState(intArrayOf(android.R.attr.state_selected), createBackground(context, select))
            addState(intArrayOf(), normal)
        }
    }

    fun createBackground(context: Context, data: String): Drawable = GradientDrawable().apply {
        // "#f4f4f4-7" splits into "#f4f4f4" and "7", giving colour #f4f4f4 and radius 7f. Parts
        // after the second are ignored, and a non-numeric radius throws NumberFormatException.
        val parts = data.split('-')
        setColor(parts[0].parseColorString())
        if (parts.size > 1) cornerRadius = parts[1].toFloat()
    }
}
