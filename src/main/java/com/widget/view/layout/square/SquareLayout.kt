package com.widget.view.layout.square

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.shape.core.base.delegate.ShapeDelegate

class SquareLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    val delegate = ShapeDelegate(this, context, attrs)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (delegate.isHalfHeightRadius()) {
            // The radius is recomputed on every layout because the height can change. For example,
            // a height of 80 gives a radius of 40, which fully rounds the short ends.
            delegate.setCornerRadius(height / 2)
        } else {
            delegate.applyShape()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The square side comes from this pass's measured size (sizes from the previous layout
        // never squared it: a view with unchanged specs is not measured again).
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (delegate.isSquare()) {
            val newMeasureSpec = MeasureSpec.makeMeasureSpec(
                maxOf(measuredWidth, measuredHeight),
                MeasureSpec.EXACTLY
            )
            super.onMeasure(newMeasureSpec, newMeasureSpec)
        }
    }
}
