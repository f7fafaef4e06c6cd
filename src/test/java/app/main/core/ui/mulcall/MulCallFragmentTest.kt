/*
 * Robolectric tests of the mock-call tab in HomeActivity. Its rows open the time and style pickers
 * and the name and number input dialogs, and tv_ml_click schedules an IncomingCallActivity after
 * the chosen delay. The helpers drive the main looper by hand: idle runs work that is due now, and
 * later moves the looper clock. ClickBinder's window also reads that clock through the scheduler
 * hook. The tests check the delay within a 200 ms window and that a second run replaces the first.
 * They also check that ring and vibration follow the two checkboxes and end when the call screen
 * is destroyed.
 */
package app.main.core.ui.mulcall

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.telderix.app.ui.call.IncomingCallActivity
import com.telderix.mulcall.select.ui.SelectStyleActivity
import com.telderix.mulcall.select.ui.SelectTimeActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import android.os.SystemClock
import org.junit.After
import org.junit.Before
import rx.Scheduler
import rx.plugins.RxJavaHooks
import testutil.AppTest
import java.time.Duration

class MulCallFragmentTest : AppTest() {
    /** ClickBinder's 2-s window runs on the looper clock. */
    @Before fun looperClock() = RxJavaHooks.setOnComputationScheduler { s ->
        object : Scheduler() { override fun createWorker() = s.createWorker(); override fun now() = SystemClock.uptimeMillis() } }
    /**
     * Resetting after each test gives other test classes the default schedulers again.
     */
    @After fun realClock() = RxJavaHooks.reset()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs everything due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Advances the looper clock by ms and runs the tasks that fall due. SystemClock.uptimeMillis
     * follows that clock, so ClickBinder's two-second window moves with it.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Home, then the mock-call tab; the home and the page's view. */
    private fun mockCallTab(): Pair<HomeActivity, View> {
        // setup takes the activity to resumed. Tapping ll_two switches to the mock-call tab, and
        // single fails the test unless exactly one MulCallFragment is attached.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.ll_two).performClick(); idle()
        return home to home.supportFragmentManager.fragments.single { it is MulCallFragment }.requireView()
    }

    /** Taps [row]; its picker gets [sent], the user taps [choice] (0: backs out), the result goes back. */
    private fun pick(home: HomeActivity, row: View, picker: Class<out Activity>, sent: Pair<String, Int>, choice: Int) {
        row.performClick(); idle()
        // The row must start the expected picker for a result and send the page's current value as
        // an int extra. A missing extra reads as -1, which fails the check.
        val req = shadowOf(home).nextStartedActivityForResult
        assertEquals(picker.name, req.intent.component!!.className)
        assertEquals(sent.second, req.intent.getIntExtra(sent.first, -1))
        // The picker is built from the same intent, so it starts from the sent value.
        val p = Robolectric.buildActivity(picker, req.intent).setup().get()
        // A choice of 0 finishes the picker without picking anything, so the page must keep its
        // old value.
        if (choice != 0) p.findViewById<View>(choice).performClick() else p.finish()
        assertTrue(p.isFinishing)
        // The picker's result code and intent go back through the request's intent; idle lets the
        // page apply them.
        shadowOf(home).receiveResult(req.intent, shadowOf(p).resultCode, shadowOf(p).resultIntent); idle()
    }

    private fun type(row: View, value: String, sure: Boolean) {
        row.performClick(); idle()
        // The row is expected to open a dialog, and the latest one is taken to be its input
        // dialog.
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.et_mulcall_option).setText(value)
        d.findViewById<View>(if (sure) R.id.tv_mulcall_option_sure else R.id.tv_mulcall_option_cancel).performClick()
        // Both sure and cancel must close the dialog.
        assertFalse(d.isShowing)
    }

    /** Call screens started (app context) since the last look. */
    private fun callsStarted(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        .filter { it.component?.className == IncomingCallActivity::class.java.name }

    /**
     * Reads the vibration state from the activity's shadow Vibrator.
     */
    private fun vibrating(a: Activity) = shadowOf(a.getSystemService(Vibrator::class.java)).isVibrating

    @Test
    fun chosenCallRingsAfterTheChosenDelayAndRefuseOrAcceptCloseIt() {
        // Every media source gets a 1600 ms duration with no preparation delay, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1600, 0) }
        val (home, page) = mockCallTab()
        // The time picker receives the current 5 and returns the 10 option; the style picker below
        // receives 1 and returns the third style.
        pick(home, page.findViewById(R.id.rl_select_time), SelectTimeActivity::class.java, "time" to 5, R.id.rb_time_10)
        assertEquals("10s后", text(page, R.id.tv_time))
        pick(home, page.findViewById(R.id.rl_select_style), SelectStyleActivity::class.java, "style" to 1, R.id.rb_style_3)
        assertEquals("来电样式3", text(page, R.id.tv_style))
        type(page.findViewById(R.id.rl_select_people), "王五", true)
        type(page.findViewById(R.id.rl_select_number), "13912345678", true)
        assertEquals("王五 13912345678", text(page, R.id.tv_people) + " " + text(page, R.id.tv_number))
        // Clears any calls started during setup, so only calls from the run below are counted.
        callsStarted()

        page.findViewById<View>(R.id.tv_ml_click).performClick()
        // 9900 ms after the tap no call has started; 200 ms more reaches 10100, past the 10 s
        // delay, and exactly one call must have started.
        later(9_900)
        assertEquals(emptyList<Intent>(), callsStarted()) // not before the 10 s
        later(200)
        val call = callsStarted().single()
        for (button in listOf(R.id.ll_call_refuse, R.id.ll_call_accept)) {
            // A fresh screen is built from the same call intent for each button, so both buttons
            // see the chosen name, number, style, ring and vibration.
            val screen = Robolectric.buildActivity(IncomingCallActivity::class.java, call).setup()
            val a = screen.get()
            assertEquals("王五", text(a.window.decorView, R.id.tv_people))
            assertEquals("13912345678", text(a.window.decorView, R.id.tv_number))
            // The style image must come from the resource this test expects for the third style;
            // the other test expects a different resource for the untouched style.
            assertEquals(0x7f0c0076, shadowOf(a.findViewById<ImageView>(R.id.iv_style).drawable).createdFromResId)
            assertTrue(a.isPlaying())
            assertTrue(vibrating(a))
            a.findViewById<View>(button).performClick()
            assertTrue(a.isFinishing)
            // The button alone only finishes the screen; the ring and vibration must stop once the
            // lifecycle reaches destroy.
            screen.pause().stop().destroy()
            assertFalse(vibrating(a)) // the ring and vibration end with the screen
            assertFalse(a.isPlaying())
        }
    }

    @Test
    fun runAgainRestartsTheWaitAndOnlyTheLatestCallOpensSilentWhenSoChosen() {
        val (home, page) = mockCallTab()
        // Clicking both checkboxes turns ring and vibration off, as the silent call at the end
        // shows.
        page.findViewById<View>(R.id.cb_ring).performClick()
        page.findViewById<View>(R.id.cb_shock).performClick()
        // The number row keeps its starting value, and the call screen shows it later.
        type(page.findViewById(R.id.rl_select_number), "110", false) // cancelled: the number stays
        pick(home, page.findViewById(R.id.rl_select_time), SelectTimeActivity::class.java, "time" to 5, 0)
        assertEquals("5s后", text(page, R.id.tv_time)) // backing out of the picker keeps the delay
        callsStarted()

        // The first run would ring at 5000 ms. The second tap at 3000 ms comes after ClickBinder's
        // two-second window, so it counts.
        page.findViewById<View>(R.id.tv_ml_click).performClick()
        later(3_000)
        // The name changes between the runs, and the call that rings must carry the new one.
        type(page.findViewById(R.id.rl_select_people), "李四", true)
        page.findViewById<View>(R.id.tv_ml_click).performClick()
        // 4900 ms after the second tap is 7900 ms after the first, past its deadline, so no call
        // means the first run was cancelled. 200 ms more passes the second run's 5 s.
        later(4_900)
        assertEquals(emptyList<Intent>(), callsStarted()) // the first run's call was dropped
        later(200)
        val call = callsStarted().single()
        // Another 20 s starts no further call, so the first run was not merely delayed.
        later(20_000)
        assertEquals(emptyList<Intent>(), callsStarted())

        val a = Robolectric.buildActivity(IncomingCallActivity::class.java, call).setup().get()
        // The style was never picked, so a different image resource from the other test's is
        // expected.
        assertEquals("李四 13800138000", text(a.window.decorView, R.id.tv_people) + " " + text(a.window.decorView, R.id.tv_number))
        assertEquals(0x7f0c0074, shadowOf(a.findViewById<ImageView>(R.id.iv_style).drawable).createdFromResId)
        assertFalse(a.isPlaying())
        assertFalse(vibrating(a))
    }
}
