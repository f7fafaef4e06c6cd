/*
 * Drives CallService with hand-built telecom Call objects and checks the incoming-call screen it
 * opens. call() builds a Call by reflection and wires its in-call adapter to a proxy that turns
 * answer and disconnect requests into state changes. It then hands the call to the service.
 * change() sets the state and replays the service's own state callback and, on disconnect, the
 * removal. EventBus messages are collected in events, with the listener registered before each
 * test and unregistered after it.
 */
package com.renvanor.mvkjjd.telecom

import android.app.NotificationManager
import android.net.Uri
import android.telecom.Call
import android.view.View
import android.widget.TextView
import app.callshow.phone.CallController
import com.renvanor.mvkjjd.ahjid.GSFDSHCK
import com.telderix.common.event.EventMessage
import com.zz.callshow.fireglare.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.setField
import testutil.AppTest
import java.util.concurrent.CopyOnWriteArrayList

/** Job 11: the incoming-call show opened by the InCallService, answered and hung up through CallController. */
class CallServiceTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds each EventMessage text in arrival order. The subscriber is the test instance, so it
     * must be registered only while a test runs.
     */
    private val events = ArrayList<String>()
    @Subscribe fun on(e: EventMessage) { events += e.message!! }
    @Before fun listen() = EventBus.getDefault().register(this)
    @After fun stop() = EventBus.getDefault().unregister(this)
    /**
     * Lazy, so the service is created inside the test, after the EventBus listener is registered.
     */
    private val service by lazy { Robolectric.buildService(CallService::class.java).create().get() }

    /** A call from the phone's telecom side (answering makes it active, hanging up ends it), given to the service. */
    private fun call(number: String?, state: Int) = Shadow.newInstanceOf(Call::class.java).also { c ->
        setField(c, "mDetails", Shadow.newInstanceOf(Call.Details::class.java).also { setField(it, "mHandle", number?.let { n -> Uri.fromParts("tel", n, null) }) })
        // Sets the state field directly, since Call offers no public way to change it.
        setField(c, "mState", state)
        // Gives the call an empty list of callback records, which registering a callback adds to.
        setField(c, "mCallbackRecords", CopyOnWriteArrayList<Any>())
        // Loaded by name because the adapter interface is internal to the platform.
        val type = Class.forName("com.android.internal.telecom.IInCallAdapter")
        // The proxy returns null for every adapter method. Only answerCall and disconnectCall act,
        // each posting a state change to the main executor so it runs after the click handler
        // returns.
        val telecom = java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, _ ->
            if (m.name == "answerCall") app.mainExecutor.execute { change(c, Call.STATE_ACTIVE) }
            if (m.name == "disconnectCall") app.mainExecutor.execute { change(c, Call.STATE_DISCONNECTED) }
            null
        }
        // The platform InCallAdapter wraps the proxy, so Call.answer and Call.disconnect reach it.
        setField(c, "mInCallAdapter", Shadow.newInstanceOf(Class.forName("android.telecom.InCallAdapter")).also { setField(it, "mAdapter", telecom) })
        // The shadow's call list is filled before onCallAdded, so the service finds the call among
        // its calls when it reacts.
        shadowOf(service).addCall(c)
        service.onCallAdded(c)
    }
    private fun change(c: Call, state: Int) {
        setField(c, "mState", state)
        service.stateCallback.onStateChanged(c, state)
        // A disconnect also removes the call from the shadow's list and from the service.
        if (state == Call.STATE_DISCONNECTED) service.onCallRemoved(c.also { shadowOf(service).removeCall(it) })
    }
    /**
     * Builds the call screen from the intent the service started last, popping that intent.
     */
    private fun screen() = Robolectric.buildActivity(GSFDSHCK::class.java, shadowOf(app).nextStartedActivity).setup().get()
    private fun GSFDSHCK.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun ringingCallShowsTheNumberAnswerTimesHangUpClosesPostsAndNotifies() {
        call("13800138000", Call.STATE_RINGING)
        val s = screen()
        assertEquals("13800138000", s.text(R.id.tv_call_number))
        assertEquals("来电", s.text(R.id.tv_call_state))
        // After answering, 2100 ms of pass must leave the timer at two whole seconds.
        s.findViewById<View>(R.id.iv_call_answer).performClick(); pass(2100)
        // Answering posts pickUp on EventBus and hides the answer button.
        assertTrue("pickUp" in events)
        assertEquals(View.GONE, s.findViewById<View>(R.id.iv_call_answer).visibility)
        assertEquals("00:02", s.text(R.id.tv_call_state)) // time since answered
        // Hang up goes through the proxy to a disconnect. That finishes the screen, posts hangUp
        // and leaves exactly one notification.
        s.findViewById<View>(R.id.iv_call_hang_up).performClick(); pass(100)
        assertTrue(s.isFinishing)
        assertTrue("hangUp" in events)
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("通话已结束", shadowOf(note).contentText)
    }

    @Test
    fun restartWithoutIntentCallWithoutNumberAndEndedWaitingCallLeaveTheLiveCallInHand() {
        // A null intent, as after a system restart, must not stop the service from taking later
        // calls.
        service.onStartCommand(null, 0, 1) // the system restarts the service
        val first = call("13800138000", Call.STATE_RINGING)
        screen().findViewById<View>(R.id.iv_call_answer).performClick(); pass(100)
        // A second ringing call with no number must still open the screen, showing an empty number
        // label.
        val waiting = call(null, Call.STATE_RINGING) // e.g. a conference call: no address
        assertEquals("", screen().text(R.id.tv_call_number))
        // Ending the waiting call must leave the first call as the one CallController acts on; its
        // hangUp then disconnects that first call.
        change(waiting, Call.STATE_DISCONNECTED)
        CallController(app).hangUp(); pass(100)
        assertEquals(Call.STATE_DISCONNECTED, first.state)
    }
}
