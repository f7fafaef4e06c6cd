/*
 * Lays out two SquareLayouts in a FrameLayout, each given 200x100: one with the shape_isSquare and
 * shape_halfHeightRadius attributes, one with none. The first must become 200x200 with an outline
 * radius of half its height (100) and clip to it. The plain one must keep 200x100 and not clip.
 */
package com.widget.view.layout.square

import android.app.Activity
import android.graphics.Outline
import android.os.Looper
import android.widget.FrameLayout
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testutil.AppTest

class SquareLayoutTest : AppTest() {
    @Test
    fun squareInALayoutAndRoundedByHalfTheHeight() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.shape_isSquare, "true").addAttribute(R.attr.shape_halfHeightRadius, "true").build()
        val square = SquareLayout(activity, attrs)
        val plain = SquareLayout(activity)
        activity.setContentView(FrameLayout(activity).apply {
            addView(square, FrameLayout.LayoutParams(200, 100))
            addView(plain, FrameLayout.LayoutParams(200, 100))
        })
        // Idling the main looper runs the pending layout pass, so width, height and outline are
        // set before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("square on the larger side", 200 to 200, square.width to square.height)
        val outline = Outline().also { square.outlineProvider.getOutline(square, it) }
        assertEquals(100f, outline.radius)
        assertTrue(square.clipToOutline)
        assertEquals("no attributes: as laid out, unclipped", 200 to 100, plain.width to plain.height)
        assertFalse(plain.clipToOutline)
    }
}
