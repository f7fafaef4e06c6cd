/*
 * Checks BaseFragment's setup hooks through Page, a subclass that records each hook's name in
 * calls. The page is hosted in a Robolectric FragmentActivity and driven by fragment transactions
 * and pause/resume cycles. The full sequence must run once per view, and only after the page is
 * both resumed and shown.
 */
package app.ui.base

import androidx.fragment.app.FragmentActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import testutil.AppTest

class BaseFragmentTest : AppTest() {
    class Page : BaseFragment() {
        val calls = ArrayList<String>()
        override fun getLayoutId() = R.layout.tv_text_7
        override fun initView() { calls += "initView" }
        override fun initViews() { calls += "initViews" }
        override fun initData() { calls += "initData" }
        override fun onVisible() { calls += "onVisible" }
        override fun onRetry() { calls += "onRetry" }
    }

    @Test
    fun setupRunsOnceOnFirstResumeWhileShownAndAgainForANewView() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fm = host.get().supportFragmentManager
        val page = Page()
        // Adding and hiding in one transaction lets the page reach resumed without ever being
        // visible, so no hook may fire yet.
        fm.beginTransaction().add(android.R.id.content, page).hide(page).commitNow()
        assertEquals(emptyList<String>(), page.calls) // resumed but hidden
        fm.beginTransaction().show(page).commitNow()
        // Setup is expected after the resume that follows the show, and the next pause and resume
        // must not run it again.
        host.pause().resume()
        val once = listOf("initView", "initViews", "initData", "onVisible", "onRetry")
        assertEquals(once, page.calls)
        host.pause().resume()
        assertEquals(once, page.calls)
        // Detach destroys the fragment's view and attach inflates a new one, so the whole sequence
        // must run a second time.
        fm.beginTransaction().detach(page).commitNow()
        fm.beginTransaction().attach(page).commitNow()
        assertEquals(once + once, page.calls)
    }
}
