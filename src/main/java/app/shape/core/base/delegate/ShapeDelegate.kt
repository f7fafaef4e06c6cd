/*
 * Reads three shape attributes once, at construction; only the corner radius feeds the outline,
 * and it takes effect when applyShape or setCornerRadius runs.
 */
package app.shape.core.base.delegate

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.zz.callshow.fireglare.R

/**
 * Shape options of a view, read from its layout attributes: square sides, and rounded corners that
 * clip the view (a fixed radius, or half the height).
 */
class ShapeDelegate(private val view: View, context: Context, attrs: AttributeSet?) {
    private val square: Boolean
    private val halfHeightRadius: Boolean
    private var cornerRadius: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ShapeDelegate)
        square = a.getBoolean(R.styleable.ShapeDelegate_shape_isSquare, false)
        halfHeightRadius = a.getBoolean(R.styleable.ShapeDelegate_shape_halfHeightRadius, false)
        // A dimension in pixels: 8dp on a density-2 screen gives 16.
        cornerRadius = a.getDimensionPixelSize(R.styleable.ShapeDelegate_shape_cornerRadius, 0)
        // The typed array must be recycled after the reads and cannot be used afterwards.
        a.recycle()
    }

    fun isSquare() = square

    fun isHalfHeightRadius() = halfHeightRadius

    fun setCornerRadius(radius: Int) {
        cornerRadius = radius
        applyShape()
    }

    fun applyShape() {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                // The outline is sized from the view when it is queried, so it follows later size
                // changes.
                outline.setRoundRect(0, 0, v.width, v.height, cornerRadius.toFloat())
            }
        }
        // A radius of 0 turns clipping off, leaving the corners square.
        view.clipToOutline = cornerRadius > 0
    }
}
