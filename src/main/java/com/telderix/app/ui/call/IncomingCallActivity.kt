/*
 * Shows a simulated incoming-call screen built from intent extras. The extras set the caller name
 * and number, turn on looping vibration or a bundled ringtone, and pick one of four style images.
 * Both buttons only close the screen. onDestroy then stops vibration and frees the player. Views
 * are looked up through a lazily built id cache.
 */
package com.telderix.app.ui.call

import android.app.Service
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import java.io.IOException

class IncomingCallActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_incoming_call
    }

    override fun initListeners() {
    }


    /**
     * Maps view ids to views already found; created on the first findCachedView call.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Stops vibration and releases the player so neither outlives the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        vibrator?.let {
            it.cancel()
            vibrator = null
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }
    private var vibrator: Vibrator? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True only when a player exists and is playing right now.
     */
    fun isPlaying(): Boolean {
        return mediaPlayer != null && mediaPlayer!!.isPlaying
    }

    /**
     * The early return means pause is called only on a player that is playing.
     */
    fun pauseRingtone() {
        if (!isPlaying()) {
            return
        }
        mediaPlayer?.pause()
    }

    /**
     * Creates a new MediaPlayer on each call. An IOException only leaves the call silent; the
     * asset descriptor is closed either way.
     */
    fun playRingtone() {
        var afd: AssetFileDescriptor? = null
        try {
            afd = assets.openFd("ring.aac")
            // prepare is synchronous, so start runs only after the ring.aac asset has loaded.
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            mediaPlayer?.prepare();
            mediaPlayer?.start();
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            afd?.close()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The !! and casts assume the layout has these ids with these view types. An absent extra
        // gives null text.
        findCachedView(R.id.tv_people)!!.let {
            (it as TextView).text = intent.getStringExtra("people")
        }
        findCachedView(R.id.tv_number)!!.let {
            (it as TextView).text = intent.getStringExtra("number")
        }
        // Both extras default to false, so the screen is silent unless the sender turns them on.
        if (intent.getBooleanExtra("vibration", false)) {
            vibrate()
        }
        if (intent.getBooleanExtra("voice", false)) {
            playRingtone()
        }
        // Values 1 to 4 each pick an image. The default 0, or any other value, keeps the layout's
        // own image.
        val style = intent.getIntExtra("style", 0)
        if (style == 1) {
            findCachedView(R.id.iv_style)!!.let {
                (it as ImageView).setImageResource(R.mipmap.call_style_1)
            }
        } else if (style == 2) {
            findCachedView(R.id.iv_style)!!.let {
                (it as ImageView).setImageResource(R.mipmap.call_style_2)
            }
        } else if (style == 3) {
            findCachedView(R.id.iv_style)!!.let {
                (it as ImageView).setImageResource(R.mipmap.call_style_3)
            }
        } else if (style == 4) {
            findCachedView(R.id.iv_style)!!.let {
                (it as ImageView).setImageResource(R.mipmap.call_style_4)
            }
        }

        // Refuse and accept both just finish. Ringtone and vibration then stop through onDestroy.
        findCachedView(R.id.ll_call_refuse)!!.let {
            (it as LinearLayout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }

            })
        }
        findCachedView(R.id.ll_call_accept)!!.let {
            (it as LinearLayout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }
    }

    fun vibrate() {
        // The service is kept in a field so onDestroy can cancel the repeating vibration.
        if (vibrator == null) {
            vibrator = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        }
        if (vibrator!!.hasVibrator()) {
            // The pattern waits 100 ms, vibrates 200 ms, waits 100 ms and vibrates 200 ms. Repeat
            // index 0 loops it until cancel.
            vibrator?.vibrate(longArrayOf(100, 200, 100, 200), 0)
        }
    }

    /**
     * Returns the cached view, or finds it once with findViewById and stores it so later calls
     * skip the lookup.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var view = viewCache!!.get(viewId)
        if (view == null) {
            view = findViewById<View>(viewId)
            viewCache!!.put(viewId, view)
        }
        return view
    }
}
