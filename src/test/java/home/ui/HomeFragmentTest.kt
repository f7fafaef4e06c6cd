/*
 * Robolectric tests drive HomeActivity's video feed and its category page against the local HTTP
 * server that standInServer() runs on port 8077. feed() starts that server, builds the activity,
 * selects the feed and returns its RecyclerView. pull() replays a drag on the refresh layout to
 * refresh or load more. Every wait goes through pass(), which moves the main looper's clock while
 * network threads run for real, so each assertion sees finished requests.
 */
package home.ui

import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.helper.Prefs
import app.download.video.task.VideoDownloader
import app.ui.adapter.CategoryAdapter
import com.browse.video.category.page.CategoryVideoActivity
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.AppTest

/** Jobs 4 and 5: the video feed and its "view all" category page; a choice is kept only while default dialer. */
class HomeFragmentTest : AppTest() {
    /**
     * Set only by feed(), so pull() and any lookup on home need feed() to run first in each test.
     */
    private lateinit var home: HomeActivity
    private fun feed(): RecyclerView {
        standInServer()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The 3000 ms of looper time give the first load time to finish before rv_home is read.
        home.findViewById<View>(R.id.ll_one).performClick(); pass(3000)
        return home.findViewById(R.id.rv_home)
    }
    /**
     * Casts to CategoryAdapter, so a feed using another adapter fails here with
     * ClassCastException.
     */
    private fun names(rv: RecyclerView) = (rv.adapter as CategoryAdapter).data.map { it.name }
    /**
     * The !! fails when row 0 is not laid out, as with an empty list.
     */
    private fun row(rv: RecyclerView) = rv.findViewHolderForAdapterPosition(0)!!.itemView

    /** Drags the feed by [dy] (down: refresh; up, at the end: load more) and lets the request finish. */
    private fun pull(dy: Float) {
        // All four events share t as down and event time, so the drag takes no time on the clock.
        val t = SystemClock.uptimeMillis()
        // Positions are offsets from y = 300: for dy = 600 the finger goes 300, 600, 900 and lifts
        // at 900; for -600 it goes 300, 0, -300 and lifts at -300.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy))
            // Events go straight to refreshLayout, not through the window, so only it and its
            // children see the drag.
            home.findViewById<View>(R.id.refreshLayout).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 300f + y, 0))
        // 2500 ms is 25 steps of 100 ms, each after a real 20 ms sleep.
        pass(2500)
    }

    @Test
    fun categoriesWithFirstVideosRefreshReplacesEmptyNextPageAddsNothingNoMarkUnlessDefaultDialer() {
        Prefs.put("CallPhoneVideo", VideoDownloader.getCallKey("http://127.0.0.1:8077/media/v011.mp4")) // row 0, first
        val rv = feed()
        val cats = listOf("萌宠", "搞笑", "风景", "动漫") // hot list without "美女", after the plain columns
        assertEquals(cats, names(rv))
        val g = row(rv).findViewById<RecyclerView>(R.id.video_category_media)
        assertEquals(listOf("橘猫打盹", "柯基奔跑", "仓鼠吃瓜"), (0..2).map { g.getChildAt(it).findViewById<TextView>(R.id.tv_duration).text.toString() })
        assertEquals("", Prefs.getString("CallPhoneVideo")) // not the default dialer: cleared, not marked
        assertEquals(View.INVISIBLE, g.getChildAt(0).findViewById<View>(R.id.iv_selected).visibility)
        pull(600f)
        assertEquals(cats, names(rv)) // page 0 again: not doubled
        assertEquals(0f, rv.translationY) // refresh finished
        rv.scrollToPosition(cats.size - 1); pass(200)
        pull(-600f)
        assertEquals(cats, names(rv)) // page 1 has no columns
        assertEquals(0f, rv.translationY)
        assertTrue(rv.isShown) // no hot column is no failure
    }

    @Test
    fun failedLoadShowsNoNetworkViewTryAgainShowsTheListAgain() {
        val rv = feed()
        (System.getProperties()["standin.server"] as Process).run { destroy(); waitFor() }
        pull(600f) // the server is unreachable
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_no_network).visibility)
        standInServer()
        home.findViewById<View>(R.id.tv_try_again).performClick(); pass(2500)
        assertTrue(rv.isShown)
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_no_network).visibility)
    }

    @Test
    fun loadsStillRunningEndWithTheView() {
        val adapter = feed().adapter as CategoryAdapter
        adapter.setList(emptyList())
        val f = home.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // Both loads start before the fragment is removed, and pass() runs only after removal.
        f.onRetry(); f.onRetry() // two loads in a row
        // commitNow removes the fragment at once, so no load can finish while it is still
        // attached.
        home.supportFragmentManager.beginTransaction().remove(f).commitNow()
        pass(2500)
        assertEquals(0, adapter.data.size) // neither ran on after the view was gone
    }

    @Test
    fun offlinePullShowsNoNetworkViewTryAgainReloadsOnline() {
        val rv = feed()
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        cm.setDefaultNetworkActive(false)
        pull(600f)
        assertEquals(View.GONE, rv.visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(0f, rv.translationY)
        cm.setDefaultNetworkActive(true)
        home.findViewById<View>(R.id.tv_try_again).performClick(); pass(2500)
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(4, names(rv).size)
    }

    @Test
    fun viewAllOpensTheCategoryPageAndScrollingToTheEndLoadsTheRest() {
        row(feed()).findViewById<View>(R.id.tv_view_all).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CategoryVideoActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(CategoryVideoActivity::class.java, intent).setup().get()
        pass(2500)
        assertEquals("萌宠", page.findViewById<TextView>(R.id.tv_category_title).text.toString())
        val grid = page.findViewById<RecyclerView>(R.id.rv_category_video)
        assertEquals(10, grid.adapter!!.itemCount)
        // Showing position 9, the last of the first 10, makes the page ask for more.
        grid.scrollToPosition(9); pass(2500)
        assertEquals(14, grid.adapter!!.itemCount) // the last 4 of the category's 14
        grid.scrollBy(0, 50); pass(1500)
        assertEquals(14, grid.adapter!!.itemCount) // a short page ends the paging
    }
}
