/*
 * Drives one call's screen from three inputs: the intent extras set by start, button taps handed
 * to CallController, and EventBus messages. initViews fills in the number and state text, hides
 * the answer button on outgoing calls and starts the muted, looping video. onEvent switches to a
 * one-second timer on "pickUp" and closes the screen on "hangUp". onDestroy stops the timer.
 */
package com.renvanor.mvkjjd.ahjid

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import app.callshow.phone.CallController
import app.callshow.phone.TimeFormatter
import app.common.util.helper.Prefs
import com.telderix.common.event.EventMessage
import com.renvanor.mvkjjd.telecom.CallService
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The call-show screen CallService opens for a ringing or dialling call: plays the chosen
 * "CallPhoneVideo" behind the number, answers and hangs up through CallController, shows the
 * call time once picked up and closes on "hangUp".
 */
class GSFDSHCK : BaseActivity() {

    /**
     * The handler uses the main looper, so tick updates its views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the next second to show. It is post-incremented, so the first tick displays 0:00's
     * value of 0 and then stores 1.
     */
    private var seconds = 0
    private var timing = false
    /**
     * Each run shows the time and re-posts itself one second later, so it loops until onDestroy
     * removes it.
     */
    private val tick = object : Runnable {
        override fun run() {
            findViewById<TextView>(R.id.tv_call_state).text = TimeFormatter.formatTime(seconds++)
            handler.postDelayed(this, 1000)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_call_show_screen
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // setShowWhenLocked and setTurnScreenOn exist only from API 27, so older devices skip
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        // A missing extra, or one that is not a CallDirection, gives null. Null is handled like an
        // incoming call: the state reads "来电" and the answer button stays visible.
        val direction = intent.getSerializableExtra("direction") as? CallService.CallDirection
        findViewById<TextView>(R.id.tv_call_number).text = intent.getStringExtra("phoneNum")
        findViewById<TextView>(R.id.tv_call_state).text =
            if (direction == CallService.CallDirection.CALL_OUT) "正在呼叫…" else "来电"
        if (direction == CallService.CallDirection.CALL_OUT) {
            findViewById<ImageView>(R.id.iv_call_answer).visibility = View.GONE
        }
        // Without a stored video path, the VideoView stays idle.
        val video = Prefs.getString("CallPhoneVideo")
        if (!TextUtils.isEmpty(video)) {
            val videoView = findViewById<VideoView>(R.id.vv_call_show)
            // Looping and zero volume are set once the player is prepared, so the video repeats
            // silently.
            videoView.setOnPreparedListener {
                it.isLooping = true
                it.setVolume(0f, 0f)
            }
            videoView.setVideoPath(video)
            videoView.start()
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_call_answer).setOnClickListener {
            // A new CallController is made on each tap. The screen does not change here; it waits
            // for the "pickUp" event.
            CallController(this).answer()
        }
        findViewById<ImageView>(R.id.iv_call_hang_up).setOnClickListener {
            CallController(this).hangUp()
        }
    }

    /**
     * Delivery happens on the main thread, so the handler can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        when (event.message) {
            // Both CallController and CallService post these, so each may arrive twice.
            "pickUp" -> if (!timing) {
                timing = true
                findViewById<ImageView>(R.id.iv_call_answer).visibility = View.GONE
                handler.post(tick)
            }
            "hangUp" -> finish()
        }
    }

    override fun onDestroy() {
        // Removing tick stops the self-reposting loop, which would otherwise keep running against
        // the destroyed activity's views.
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    companion object {
        /**
         * Entry point for CallService. FLAG_ACTIVITY_NEW_TASK is required when the context is not
         * an activity, such as a service.
         */
        @JvmStatic
        fun start(context: Context, phoneNum: String, direction: CallService.CallDirection) {
            val intent = Intent(context, GSFDSHCK::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("phoneNum", phoneNum)
            intent.putExtra("direction", direction)
            context.startActivity(intent)
        }
    }
}
