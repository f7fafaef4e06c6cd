package com.widget.view.layout.square

import android.graphics.Outline
import android.view.View.MeasureSpec
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import testutil.AppTest

class SquareLayoutTest : AppTest() {
    private fun SquareLayout.pass(width: Int, height: Int): Pair<Int, Int> {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(0, 0, measuredWidth, measuredHeight)
        return measuredWidth to measuredHeight
    }

    @Test
    fun inAnActivity() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.shape_isSquare, "true").addAttribute(R.attr.shape_halfHeightRadius, "true").build()
        val square = SquareLayout(activity, attrs)
        val frame = android.widget.FrameLayout(activity)
        frame.addView(square, android.widget.FrameLayout.LayoutParams(200, 100))
        activity.setContentView(frame)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        println("SQUARE-A " + square.width + "x" + square.height + " " + square.measuredWidth + "x" + square.measuredHeight)
        frame.requestLayout()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        println("SQUARE-B " + square.width + "x" + square.height)
    }

    @Test
    fun measuresSquareOnceLaidOutAndRoundsByHalfTheHeight() {
        val context = RuntimeEnvironment.getApplication()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.shape_isSquare, "true").addAttribute(R.attr.shape_halfHeightRadius, "true").build()
        val square = SquareLayout(context, attrs)
        assertEquals("the first pass takes the specs", 200 to 100, square.pass(200, 100))
        assertEquals("then square, on the larger side", 200 to 200, square.pass(200, 100))
        val outline = Outline().also { square.outlineProvider.getOutline(square, it) }
        assertEquals(100f, outline.radius)
        assertTrue(square.clipToOutline)

        val plain = SquareLayout(context)
        plain.pass(200, 100)
        assertEquals(200 to 100, plain.pass(200, 100))
        assertFalse(plain.clipToOutline)
    }
}
