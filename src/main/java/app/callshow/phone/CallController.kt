/*
 * Acts on one telecom call stored in a companion-object field, so every CallController instance
 * shares it. setCall stores the call, answer and hangUp act on it and post an EventBus event, and
 * answer also turns on the in-call speakerphone. The AudioManager is fetched in init, and reset
 * clears both the shared call and this instance's manager.
 */
package app.callshow.phone

import android.content.Context
import android.media.AudioManager
import android.telecom.Call
import android.util.Log
import com.telderix.common.event.EventMessage
import org.greenrobot.eventbus.EventBus

class CallController(context: Context) {

    companion object {
        private var currentCall: Call? = null

        fun setCall(call: Call?) {
            currentCall = call
        }
    }

    private var audioManager: AudioManager? = null
    /**
     * 挂断电话
     */
    fun hangUp() {
        Log.e("call show", "CallController disconnect")
        currentCall?.let {
            it.disconnect()
            EventBus.getDefault().post(EventMessage.getInstance("hangUp"))
        }
    }

    fun enableSpeaker() {
        audioManager?.apply {
            this.mode = AudioManager.MODE_IN_CALL
            this.isSpeakerphoneOn = true
        }
    }

    /**
     * 接听
     */
    fun answer() {
        Log.e("call show", "CallController answer")
        currentCall?.let {
            // Video state 0 answers the call as audio only.
            it.answer(0)
            enableSpeaker()
            EventBus.getDefault().post(EventMessage.getInstance("pickUp"))
        }
    }

    init {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    fun reset() {
        currentCall = null
        audioManager = null
    }
}
