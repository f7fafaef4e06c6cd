/*
 * Holds at most one delayed call-show on a main-thread handler. Summary and Report events both go
 * to schedule, which replaces any waiting task; Idle cancels it and bumps the stored id. attach
 * must run first: it keeps the context used to start the screen and subscribes to the bus.
 */
package app.main.core.ui.mulcall

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.telderix.app.ui.call.IncomingCallActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Runs the task MulCallFragment posts: a Summary or Report waits MulCallSettings' time in seconds,
 * then opens IncomingCallActivity with its caller, number, ring ("voice"), vibration and style.
 * Idle (the reset before each run) drops a waiting task and starts a new task id.
 */
object MulCallScheduler {

    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var pending: Runnable? = null

    fun attach(context: Context) {
        // An application context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, which
        // the launch adds.
        this.context = context.applicationContext
        // EventBus rejects registering the same subscriber twice, so repeated attach calls check
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MulCallEvents.Summary) {
        schedule(event.id, event.people, event.number, event.ring, event.shock, event.style)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MulCallEvents.Report) {
        schedule(event.id, event.people, event.number, event.ring, event.shock, event.style)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MulCallEvents.Idle) {
        // Removing the runnable keeps the delayed launch from firing; the id then grows by one,
        // for example 4 to 5.
        pending?.let { handler.removeCallbacks(it) }
        pending = null
        MulCallSettings.setState(MulCallEvents.Idle)
        MulCallSettings.setEnabled(false)
        MulCallSettings.setId(MulCallSettings.getId() + 1)
    }

    private fun schedule(id: Int, people: String, number: String, ring: Boolean, shock: Boolean, style: Int) {
        // One pending launch at a time: a second event before the first fires cancels the first.
        pending?.let { handler.removeCallbacks(it) }
        val task = Runnable {
            pending = null
            MulCallSettings.setState(MulCallEvents.Active(id))
            // If attach was never called, context is null: no screen opens, though the state still
            // becomes Active.
            context?.startActivity(Intent(context, IncomingCallActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("people", people)
                putExtra("number", number)
                putExtra("voice", ring)
                putExtra("vibration", shock)
                putExtra("style", style)
            })
        }
        pending = task
        MulCallSettings.setEnabled(true)
        MulCallSettings.setState(MulCallEvents.Waiting(id))
        // Seconds to milliseconds as a Long: time 5 gives 5000 ms, and the unset default 0 runs
        // the task on the next main-loop pass.
        handler.postDelayed(task, MulCallSettings.getTime() * 1000L)
    }
}
