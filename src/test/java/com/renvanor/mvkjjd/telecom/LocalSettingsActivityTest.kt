/*
 * Checks the local video picker. It lists the device's videos from a media provider and stores the
 * chosen one as the call show, but only once the app is the default dialer. Before that, a tap
 * opens a dialog whose open button starts the role request, and nothing is saved. Afterwards the
 * same tap saves the video's content URI, marks the row and sets the OK result.
 */
package com.renvanor.mvkjjd.telecom

import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.net.Uri
import android.telecom.TelecomManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callshow.phone.PhoneCallSetDialog
import app.common.util.helper.Prefs
import com.zz.callshow.fireglare.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import testutil.AppTest

/** Job 10: a video of the device as the call show (the app must be the default dialer first). */
class LocalSettingsActivityTest : AppTest() {
    /** The device's media store: videos 5 (5 s) and 6 (75 s). */
    class Videos : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query gets the same two rows whatever its arguments; durations are in
         * milliseconds.
         */
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "duration")).apply { addRow(arrayOf(5L, 5000L)); addRow(arrayOf(6L, 75000L)) }
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun getType(u: Uri): String? = null
        override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun listsDeviceVideosAndStoresTheChosenOneOnceDefaultDialer() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(Videos::class.java, "media")
        val a = Robolectric.buildActivity(LocalSettingsActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_local_video)
        // Reads one view from each bound row, in row order.
        fun rows(id: Int) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<View>(id) }
        // Rows follow the cursor order: video 5 first, then video 6.
        assertEquals(listOf("00:05", "00:15"), rows(R.id.tv_duration).map { (it as TextView).text.toString() })

        // Row 1 is video 6.
        rv.getChildAt(1).performClick() // not the default dialer: asked for first
        val ask = ShadowDialog.getLatestDialog() as PhoneCallSetDialog
        // The dialog's open button starts the system role request rather than saving anything.
        ask.findViewById<View>(R.id.tv_phone_call_set_open).performClick()
        assertEquals("android.app.role.action.REQUEST_ROLE", shadowOf(a).nextStartedActivity.action)
        assertEquals("", Prefs.getString("CallPhoneVideo"))

        // Makes the app the default dialer through the TelecomManager shadow.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        rv.getChildAt(1).performClick(); pass(200)
        // The stored value is the media store URI of video 6, the tapped row.
        assertEquals("content://media/external/video/media/6", Prefs.getString("CallPhoneVideo"))
        assertEquals("来电秀设置成功", ShadowToast.getTextOfLatestToast())
        // Only the chosen row shows its selected mark.
        assertEquals(listOf(false, true), rows(R.id.iv_selected).map { it.visibility == View.VISIBLE })
        // The picker also sets RESULT_OK for the activity that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }
}
