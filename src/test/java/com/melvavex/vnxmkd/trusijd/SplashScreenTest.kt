/*
 * Checks that the splash screen only shows its layout. The first child of its root view holds the
 * app name, and after 5 s of looper time no activity has started and the screen is still open.
 */
package com.melvavex.vnxmkd.trusijd

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.zz.callshow.fireglare.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testutil.AppTest
import java.time.Duration

/** Job 3: the splash screen shows its layout and goes nowhere. */
class SplashScreenTest : AppTest() {
    @Test
    fun showsItsLayoutOnly() {
        val a = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Takes the root of the inflated layout; its first child must be the title TextView.
        val root = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(a.getString(R.string.app_name), (root.getChildAt(0) as TextView).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
    }
}
