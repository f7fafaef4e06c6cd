package com.widget.view.layout.square

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import ub110u3090u3090u3090ubc29u3090u3090ubc29u311d.u311du311du311dub110ub110.u311dub110u3090ub110_2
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
        // width and height come from the previous layout, so the first measure pass uses the
        // incoming specs. The square spec takes effect only once the view has been laid out.
        if (delegate.isSquare() && width > 0 && height > 0) {
            val newMeasureSpec = MeasureSpec.makeMeasureSpec(
                u311dub110u3090ub110_2.ㄝ방널널ゐㄝゐ널(width, height),
                MeasureSpec.EXACTLY
            )
            super.onMeasure(newMeasureSpec, newMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
