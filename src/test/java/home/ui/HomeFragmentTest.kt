package home.ui

import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.helper.Prefs
import app.download.video.task.VideoTitleAdapter
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.zz.callshow.fireglare.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rx.Scheduler
import rx.plugins.RxJavaHooks
import testutil.AppTest

/** Job 4: the video feed; the rule that a choice is shown only while the app is the default dialer. */
class HomeFragmentTest : AppTest() {
    /** The 2-s click window (ClickBinder) runs on the main looper's clock. */
    @Before fun looperClock() = RxJavaHooks.setOnComputationScheduler { s ->
        object : Scheduler() { override fun createWorker() = s.createWorker(); override fun now() = SystemClock.uptimeMillis() } }
    @After fun realClock() = RxJavaHooks.reset()

    private lateinit var home: HomeActivity
    private fun feed(): RecyclerView {
        standInServer()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.ll_one).performClick()
        pass(3000)
        return home.findViewById(R.id.rv_home)
    }
    private fun names(rv: RecyclerView) = (rv.adapter as app.ui.adapter.CategoryAdapter).data.map { it.name }
    private fun grid(rv: RecyclerView, row: Int) =
        rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<RecyclerView>(R.id.video_category_media)
    private fun texts(grid: RecyclerView) = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_duration).text.toString() }

    /** Drags the feed by [dy] (down: refresh, up at the end: load more) and lets the request finish. */
    private fun pull(dy: Float) {
        val layout = home.findViewById<View>(R.id.refreshLayout)
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy))
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 300f + y, 0))
        pass(2500)
    }

    @Test
    fun categoriesWithFirstVideosRefreshReplacesEmptyNextPageAddsNothing() {
        val rv = feed()
        val cats = listOf("萌宠", "搞笑", "风景", "动漫") // hot list without "美女", after the plain columns
        assertEquals(cats, names(rv))
        assertEquals(listOf("橘猫打盹", "柯基奔跑", "仓鼠吃瓜"), texts(grid(rv, 0)))
        pull(600f)
        assertEquals(cats, names(rv)) // page 0 again: not doubled
        assertEquals(0f, rv.translationY) // refresh finished
        rv.scrollToPosition(cats.size - 1); pass(200)
        pull(-600f)
        assertEquals(cats, names(rv)) // page 1 has no columns
        assertEquals(0f, rv.translationY)
    }

    @Test
    fun offlinePullShowsNoNetworkViewTryAgainToastsThenReloadsOnline() {
        val rv = feed()
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        cm.setDefaultNetworkActive(false)
        pull(600f)
        assertEquals(View.GONE, rv.visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(0f, rv.translationY)
        home.findViewById<View>(R.id.tv_try_again).performClick()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        cm.setDefaultNetworkActive(true)
        pass(2100)
        home.findViewById<View>(R.id.tv_try_again).performClick(); pass(2500)
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(4, names(rv).size)
    }

    @Test
    fun notDefaultDialerClearsTheChosenVideoAndMarksNone() {
        val chosen = VideoTitleAdapter.getCallKey("http://127.0.0.1:8077/media/v011.mp4")
        Prefs.put("CallPhoneVideo", chosen)
        val g = grid(feed(), 0)
        assertEquals("", Prefs.getString("CallPhoneVideo"))
        assertEquals(View.INVISIBLE, g.getChildAt(0).findViewById<View>(R.id.iv_selected).visibility)
    }
}
