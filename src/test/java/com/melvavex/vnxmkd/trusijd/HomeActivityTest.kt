/*
 * Checks the home screen's four tabs and its back-to-exit rule. shows() idles the main looper,
 * finds the single unhidden fragment in layout_fragment, and checks the selected state and text
 * colour of every tab. tap() clicks a tab and then calls shows(). Because pages are hidden rather
 * than replaced, returning to a tab must yield the same fragment instance.
 */
package com.melvavex.vnxmkd.trusijd

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.main.core.ui.mulcall.MulCallFragment
import app.ui.page.fragment.star.StarSignFragment
import app.wardrobe.ui.WardrobeFragment
import com.zz.callshow.fireglare.R
import home.ui.HomeFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.AppTest
import java.time.Duration

/** Job 2: the home screen's tabs and leaving it with back; job 3: the splash screen. */
class HomeActivityTest : AppTest() {
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    /**
     * With 0 ms this only runs tasks already due, which lets pending fragment transactions finish.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun fourTabsStarSignFirstOneHighlightedPagesKept() {
        standInServer()
        val h = home()
        val tabs = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four)
        val labels = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four)
        val pages = listOf(HomeFragment::class.java, MulCallFragment::class.java, StarSignFragment::class.java,
            WardrobeFragment::class.java)
        fun shows(tab: Int): Fragment {
            idle()
            // Counts only fragments in layout_fragment that are not hidden; exactly one must
            // remain.
            val visible = h.supportFragmentManager.fragments.filter { it.id == R.id.layout_fragment && !it.isHidden }
            assertEquals(1, visible.size)
            assertTrue(pages[tab].isInstance(visible[0]))
            for (i in tabs.indices) {
                assertEquals(i == tab, h.findViewById<View>(tabs[i]).isSelected)
                // Each tab label must use the selected colour only for the current tab and the
                // normal colour for the other three.
                assertEquals(h.getColor(if (i == tab) R.color.tab_text_selected else R.color.tab_text_normal),
                    h.findViewById<TextView>(labels[i]).currentTextColor)
            }
            return visible[0]
        }
        fun tap(tab: Int): Fragment { h.findViewById<View>(tabs[tab]).performClick(); return shows(tab) }
        // The home screen opens on index 2, the star sign page, not on the first tab.
        val star = shows(2)
        val feed = tap(0)
        tap(1); tap(3)
        // Getting the same instances as before shows the pages were kept while hidden.
        assertSame(star, tap(2))
        assertSame(feed, tap(0))
    }

    @Test
    fun backTwiceWithin2sLeavesOnceOnlyToasts() {
        val h = home()
        fun back() {
            h.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            h.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        back()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(h.isFinishing)
        // The sleep covers a 2 s window timed on the wall clock, and the idle covers one timed on
        // the looper clock. 2100 ms exceeds either.
        Thread.sleep(2100); idle(2100)   // more than 2 s on either clock
        back()
        // The first back after the window expired only toasts again. The second, inside the new
        // window, finishes the activity.
        assertFalse(h.isFinishing)
        back()
        assertTrue(h.isFinishing)
    }
}
