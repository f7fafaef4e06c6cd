/*
 * Queries the video provider once when the screen opens, then shows the rows in a three-column
 * grid or shows an empty notice, and handles taps. While this app is not the default dialer, a tap
 * only opens PhoneCallSetDialog, whose confirm sends the system dialer request. Once the app is
 * the default dialer, a tap saves the video's URI under "CallPhoneVideo", which GSFDSHCK plays,
 * and announces it with a "setCallPhone" event.
 */
package com.renvanor.mvkjjd.telecom

import android.app.Activity
import android.content.ContentUris
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callshow.phone.DialerUtils
import app.callshow.phone.PhoneCallSetDialog
import app.common.util.helper.Prefs
import app.ui.adapter.VideoThumbAdapter
import com.telderix.common.event.EventMessage
import com.data.module.bean.LocalVideo
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import org.greenrobot.eventbus.EventBus

/**
 * Lists the device's videos; choosing one stores its content URI as the call video
 * ("CallPhoneVideo"). The call show needs this app as default dialer, so that is asked first.
 */
class LocalSettingsActivity : BaseActivity() {

    private val adapter = VideoThumbAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_local_settings
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val list = findViewById<RecyclerView>(R.id.rv_local_video)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        val videos = queryVideos()
        adapter.setNewInstance(videos)
        // The empty notice is set only here, because the list is never reloaded on this screen.
        findViewById<TextView>(R.id.tv_local_empty).visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_local_back).setOnClickListener { finish() }
        // A tap made before the dialer role is granted saves nothing; after granting, the user
        // must tap the video again.
        adapter.setOnItemClickListener { _, _, position ->
            if (!DialerUtils.isDefaultDialer(this)) {
                val dialog = PhoneCallSetDialog(this)
                dialog.listener = object : PhoneCallSetDialog.OnCallSetListener {
                    override fun onCallSet() {
                        CallSettingActivity.requestDefaultDialer(this@LocalSettingsActivity)
                    }
                }
                dialog.show()
                return@setOnItemClickListener
            }
            // The content URI string is stored, not a file path. GSFDSHCK passes that string
            // straight to VideoView.setVideoPath.
            Prefs.put("CallPhoneVideo", adapter.getItem(position).contentUri.toString())
            adapter.notifyDataSetChanged()
            EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
            Toast.makeText(this, "来电秀设置成功", Toast.LENGTH_SHORT).show()
            // The screen stays open after a choice, so later taps overwrite the stored video, and
            // each one sets RESULT_OK again.
            setResult(Activity.RESULT_OK)
        }
    }

    private fun queryVideos(): MutableList<LocalVideo> {
        val videos = ArrayList<LocalVideo>()
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Only _ID and DURATION are read, newest first by DATE_ADDED; a null cursor leaves the
        // list empty.
        contentResolver.query(
            uri,
            arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION),
            null,
            null,
            MediaStore.Video.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // The column indexes follow the projection: 0 is _ID and 1 is DURATION.
                val id = cursor.getLong(0)
                videos.add(LocalVideo(id, ContentUris.withAppendedId(uri, id), cursor.getLong(1)))
            }
        }
        return videos
    }
}
