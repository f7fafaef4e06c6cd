/*
 * Tracks phone calls for this InCallService: each added call is stored through
 * CallController.setCall, gets the shared stateCallback, and a ringing or connecting call is
 * passed with its number and direction to GSFDSHCK.start. The callback posts "pickUp" when the
 * call goes active and, on disconnect, clears the "PhoneCalling" flag, closes the GSFDSHCK
 * activity, notifies and posts "hangUp". onStartCommand maps a "callType" extra to answer or
 * hang-up.
 */
package com.renvanor.mvkjjd.telecom

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log
import app.callshow.phone.CallController
import app.notice.core.base.notifyCallEnded
import app.util.core.base.ActivityStack
import app.util.core.base.SharedPrefs
import com.renvanor.mvkjjd.ahjid.GSFDSHCK
import com.application.base.core.App
import com.telderix.common.event.EventMessage
import org.greenrobot.eventbus.EventBus

class CallService : InCallService() {

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)

        Log.e("call show", "call status " + call.state)

        // Set true on every added call and set false only in the disconnect branch of
        // stateCallback.
        SharedPrefs.put("PhoneCalling", true)

        // One shared callback instance, so the unregister in onCallRemoved removes this same
        // object.
        call.registerCallback(stateCallback)

        CallController.setCall(call)

        var direction: CallDirection? = null
        // Only RINGING (incoming) and CONNECTING (outgoing) pick a direction; a call added in any
        // other state, e.g. already ACTIVE, starts nothing.
        if (call.state == Call.STATE_RINGING) {
            direction = CallDirection.CALL_IN
        } else if (call.state == Call.STATE_CONNECTING) {
            direction = CallDirection.CALL_OUT
        }

        if (direction != null) {
            // A call without an address (a conference call) shows no number.
            val phoneNum = call.details.handle?.schemeSpecificPart ?: ""
            GSFDSHCK.start(this, phoneNum, direction)
        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)

        // Unregistered before the stored call changes, so a removed call posts no more events.
        call.unregisterCallback(stateCallback)

        // Another call still live (call waiting) stays the one answer and hang-up act on.
        CallController.setCall(calls.lastOrNull { it != call })
    }

    @JvmField
    val stateCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)

            Log.e("call show", "call status other " + state)

            when (state) {
                // Every transition into ACTIVE posts "pickUp", whether answered here or elsewhere.
                Call.STATE_ACTIVE -> EventBus.getDefault().post(EventMessage.getInstance("pickUp"))
                Call.STATE_DISCONNECTED -> {
                    Log.e("call show", "miss call 000")
                    SharedPrefs.put("PhoneCalling", false)
                    try {
                        // The call-show screen is found in the stack by its class and closed.
                        val currentActivity: Activity? =
                            ActivityStack.getInstance().getActivity(GSFDSHCK::class.java)
                        if (currentActivity != null) {
                            ActivityStack.getInstance().finishActivity(currentActivity)
                        }
                        notifyCallEnded(App.getContext() as Application)
                        EventBus.getDefault().post(EventMessage.getInstance("hangUp"))
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent (the system restarting the service) and values other than "pickUp" or
        // "hangUp" are ignored.
        val cmd = intent?.getStringExtra("callType")
        Log.e("call show", "call type " + cmd)
        when (cmd) {
            "pickUp" -> {
                // A fresh CallController per command; no call is passed here, only the service.
                CallController(this).answer()
            }
            "hangUp" -> {
                CallController(this).hangUp()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Only CALL_IN and CALL_OUT are assigned in this class.
     */
    enum class CallDirection {
        CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE
    }
}
