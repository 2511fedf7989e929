/*
 * MaterialCardView whose built-in corner radius is set to zero and whose background is replaced
 * with a default ColorDrawable. Instead of the card's own rounding, onDraw clips to a rounded
 * rectangle with a separate radius for each corner. Each setter stores a radius and invalidates
 * the view.
 */
package com.lt.zhaoquanshenqi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import app.common.DrawGuard
import com.google.android.material.R
import com.google.android.material.card.MaterialCardView

class RadiusCardView @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null, defStyleAttr: Int = R.attr.materialCardViewStyle
) : MaterialCardView(context, set, defStyleAttr) {

    init {
        radius = 0f
        // A ColorDrawable with no arguments is transparent.
        setBackground(ColorDrawable())
    }

    private val drawingRect = Rect()
    /**
     * Builds a new RectF on every access from getDrawingRect, which includes the current scroll
     * offsets.
     */
    private val rectF: RectF
        get() {
            getDrawingRect(drawingRect)
            return RectF(drawingRect)
        }

    private val clipPath = Path()
    /**
     * Eight values in the x,y pairs that Path.addRoundRect expects, in the order top-left,
     * top-right, bottom-right, bottom-left. Each setter writes the same value to both halves of a
     * pair.
     */
    private val radii = FloatArray(8) { 0f }

    override fun onDraw(canvas: Canvas) {
        DrawGuard {
            clipPath.reset()
            // Rebuilt on each draw so size changes and new radii take effect. For example,
            // setTopLeft(12f) gives a 12-pixel circular arc at the top-left corner.
            clipPath.addRoundRect(rectF, radii, Path.Direction.CW)
            // Intersects with the existing clip, so drawing stays inside both the old clip and the
            // rounded shape.
            canvas.clipPath(clipPath, Region.Op.INTERSECT)
            super.onDraw(canvas)
        }
    }

    fun setBottomLeft(f: Float) {
        radii[6] = f
        radii[7] = f
        // Requests a redraw so the next onDraw rebuilds the path with the new radius.
        invalidate()
    }

    fun setBottomRight(f: Float) {
        radii[4] = f
        radii[5] = f
        invalidate()
    }

    fun setTopLeft(f: Float) {
        radii[0] = f
        radii[1] = f
        invalidate()
    }

    fun setTopRight(f: Float) {
        radii[2] = f
        radii[3] = f
        invalidate()
    }

}
