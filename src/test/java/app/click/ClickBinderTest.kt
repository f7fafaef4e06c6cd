/*
 * Checks that each of ClickBinder's four binding forms lets only the first of two quick taps reach
 * its handler. A view fires again once two seconds have passed. A TestScheduler stands in for the
 * computation scheduler, so time moves only when the test advances it. The hook is reset in
 * finally so later tests get the normal schedulers.
 */
package app.click

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import testutil.AppTest
import java.util.concurrent.TimeUnit.MILLISECONDS

class ClickBinderTest : AppTest() {
    @Test
    fun oneClickPerTwoSecondsReachesTheHandlerWhateverItsName() {
        val clock = TestScheduler() // the 2-s window runs on the computation scheduler
        RxJavaHooks.setOnComputationScheduler { clock }
        try {
            val views = List(4) { View(RuntimeEnvironment.getApplication()) }
            val hits = IntArray(4)
            ClickBinder.bindClick(views[0], object : ClickBinder.OnPickListener { override fun onPick() { hits[0]++ } })
            ClickBinder.bind(views[1], object : ClickBinder.OnClickListener { override fun onClick() { hits[1]++ } })
            ClickBinder.instance.bind(views[2], object : ClickBinder.OnPickListener { override fun onEventClick() { hits[2]++ } })
            ClickBinder.bind(views[3], onClick = { hits[3]++ })
            views.forEach { it.performClick(); it.performClick() }
            assertEquals(listOf(1, 1, 1, 1), hits.toList())
            // At 1900 ms the view is 100 ms short of the 2000 ms window, so the tap is dropped.
            // Another 100 ms reaches exactly 2000, and the next tap gets through.
            clock.advanceTimeBy(1900, MILLISECONDS)
            views[0].performClick() // still inside the window
            assertEquals(1, hits[0])
            clock.advanceTimeBy(100, MILLISECONDS)
            views[0].performClick()
            assertEquals(2, hits[0])
        } finally {
            RxJavaHooks.reset()
        }
    }
}
