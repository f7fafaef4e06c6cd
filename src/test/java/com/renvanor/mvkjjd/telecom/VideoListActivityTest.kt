/*
 * Covers the video pager, opened from a category page or the home feed, and its three actions: set
 * as call show, set as ringtone and download. Most tests go through pager(), which starts the
 * server, opens a category page for a sub id, taps a video and builds VideoListActivity from the
 * intent that tap started. hasSound registers an audio track for a video's local copy so its sound
 * can be extracted. writeSettings switches the write-settings app op, and the Audio provider
 * records what the ringtone step inserts.
 */
package com.renvanor.mvkjjd.telecom

import android.Manifest.permission.*
import android.app.AppOpsManager
import android.content.*
import android.media.MediaFormat
import android.net.Uri
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.click.HistoryManager
import app.common.util.helper.Prefs
import app.download.video.task.VideoDownloader.getCallKey
import app.download.video.task.VideoDownloader.getRingKey
import com.browse.video.category.page.CategoryVideoActivity
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import testutil.AppTest
import java.io.File

/** Jobs 6-9: the video pager, set as call show, set as ringtone, download. */
class VideoListActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun url(id: String) = "http://127.0.0.1:8077/media/$id.mp4"
    /**
     * Every permission that the call show, ringtone and download paths need, granted together so
     * no test stops at a prompt.
     */
    private val all = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE, CALL_PHONE, READ_CALL_LOG, READ_CONTACTS, BLUETOOTH_CONNECT)

    /** The host starts what the app started last. */
    private fun <T : android.app.Activity> started(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Half a second of pass lets the new screen's first asynchronous work settle.
        return Robolectric.buildActivity(cls, intent).setup().get().also { pass(500) }
    }
    /** A category's page, then a tap on its video [tap]: the pager; the device finds a sound track in [sound]. */
    private fun pager(subid: String, tap: Int, sound: String? = null): VideoListActivity {
        standInServer()
        // The sound is registered before any screen opens, so the track already exists when the
        // video is processed.
        sound?.let { hasSound(url(it)) }
        val page = Robolectric.buildActivity(CategoryVideoActivity::class.java, Intent().putExtra("subid", subid)).setup().get()
        // Waits for the category list to load before tapping a position.
        pass(2500)
        // findViewHolderForAdapterPosition is non-null only for a bound row, so the tap index must
        // be on screen.
        page.findViewById<RecyclerView>(R.id.rv_category_video).findViewHolderForAdapterPosition(tap)!!.itemView.performClick()
        return started(VideoListActivity::class.java)
    }
    private fun list(a: VideoListActivity) = a.findViewById<RecyclerView>(R.id.rcv_video_list)
    private fun page(a: VideoListActivity, pos: Int) = list(a).findViewHolderForAdapterPosition(pos)!!.itemView
    /**
     * Every action waits 3000 ms afterwards, which gives the downloads time to finish.
     */
    private fun VideoListActivity.tap(pos: Int, id: Int) { page(this, pos).findViewById<View>(id).performClick(); pass(3000) }
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * The resource id the voice icon's drawable was created from reveals the mute state.
     */
    private fun icon(a: VideoListActivity) = shadowOf(a.findViewById<ImageView>(R.id.iv_voice).drawable).createdFromResId
    /**
     * The track is keyed by the local path getCallKey gives for the URL, the same file the
     * download writes, not by the URL itself.
     */
    private fun hasSound(url: String) = ShadowMediaExtractor.addTrack(DataSource.toDataSource(getCallKey(url)),
        MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1).apply { setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096) },
        ByteArray(4096) { it.toByte() })
    /**
     * Sets the write-settings app op for this app's uid and package; MODE_ERRORED denies it and
     * MODE_ALLOWED permits it.
     */
    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, mode)

    @Test
    fun pagerShowsTappedVideoLoadsNextPageNearEndMuteIsRememberedOverlayToggles() {
        val a = pager("2001", 7)
        // The pager opens on the tapped position, 7.
        assertEquals("金毛接球", text(page(a, 7), R.id.tv_video_name))
        // Scrolling toward the end of the list triggers the next fetch, after which the list holds
        // 14 items.
        list(a).smoothScrollToPosition(8); pass(2500)
        assertEquals(14, list(a).adapter!!.itemCount) // page 1 of 10 appended
        assertEquals("刺猬散步", text(page(a, 8), R.id.tv_video_name))

        assertEquals(R.mipmap.ic_sound_on, icon(a))
        a.findViewById<View>(R.id.iv_voice).performClick()
        assertEquals(R.mipmap.ic_sound_off, icon(a))
        // The mute choice is remembered: a pager opened afterwards starts with the off icon, while
        // a keeps its own toggle.
        assertEquals(R.mipmap.ic_sound_off, icon(pager("2002", 0))) // a later pager starts muted
        a.findViewById<View>(R.id.iv_voice).performClick()
        assertEquals(R.mipmap.ic_sound_on, icon(a))

        val p = page(a, 8)
        // Two taps on the background: the first shows ll_set and hides rl_show, the second
        // reverses that.
        for (set in listOf(true, false)) {
            p.findViewById<View>(R.id.iv_bg).performClick()
            assertEquals(listOf(set, !set), listOf(p.shows(R.id.ll_set), p.shows(R.id.rl_show)))
        }
    }

    @Test
    fun setAsCallShowDownloadsSplitsConfirmsKeepsHistoryAndTheFeedMarksIt() {
        standInServer()
        shadowOf(app).grantPermissions(*all)
        // The app is made the default dialer so that setting the call show needs no role dialog.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Opens the feed tab and waits for it to load. grid() is looked up again on each use
        // because the feed rebinds its rows.
        home.findViewById<View>(R.id.ll_one).performClick(); pass(3000)
        fun grid() = home.findViewById<RecyclerView>(R.id.rv_home).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<RecyclerView>(R.id.video_category_media)
        hasSound(url("v012"))
        // Child 1 of the first row's grid is v012, and it opens the pager at position 1.
        grid().getChildAt(1).performClick()
        val a = started(VideoListActivity::class.java)
        list(a).scrollBy(0, 10) // the next page's edge shows: it is bound too
        // Setting the call show downloads the video and then shows the confirm dialog, whose title
        // is read from its decor view.
        a.tap(1, R.id.tv_set)
        assertEquals("设为来电秀", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tv_set_call_title))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_set_call_sure).performClick()
        // Confirming stores the local video path as the call show, writes the extracted sound at
        // its ring key and adds the video to history.
        assertEquals(getCallKey(url("v012")), Prefs.getString("CallPhoneVideo"))
        assertTrue(File(getRingKey(url("v012"))).exists()) // the split sound
        assertEquals(listOf("v012"), HistoryManager.getHistoryList().map { it.id })
        // The page's label switches to its set state.
        assertEquals("已设定", text(page(a, 1), R.id.tv_show))
        pass(2500) // "setCallPhone": the feed redraws its rows
        // Only the chosen video's tile shows the selected mark.
        assertEquals(listOf(false, true, false), (0..2).map { grid().getChildAt(it).shows(R.id.iv_selected) })
    }

    @Test
    fun ringtoneAsksToWriteSettingsThenSetsTheVideosSound() {
        Robolectric.setupContentProvider(Audio::class.java, "media")
        shadowOf(app).grantPermissions(*all)
        // Write-settings is denied first, so the ringtone tap must ask for it.
        writeSettings(AppOpsManager.MODE_ERRORED)
        val a = pager("2002", 0, "v025")
        a.tap(0, R.id.tv_ring_zz)
        // The request is started for a result, so the pager continues when that result is
        // delivered.
        val ask = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.action)
        writeSettings(AppOpsManager.MODE_ALLOWED)
        // Although the result code is 0, the ringtone is still set, so the pager goes on once the
        // app op allows writing.
        shadowOf(a).receiveResult(ask.intent, 0, null)
        // The system ringtone becomes the inserted row's URI, and the inserted file path is v025's
        // ring key.
        assertEquals(Audio.row.toString(), Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))
        assertEquals(getRingKey(url("v025")), Audio.data)
        // A confirm dialog follows; confirming saves the ring key under CallShowRing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_set_call_sure).performClick()
        assertEquals(getRingKey(url("v025")), Prefs.getString("CallShowRing"))
        assertEquals("", Prefs.getString("CallPhoneVideo")) // only the ringtone
    }

    @Test
    fun downloadSavesTheVideoAndSaysSo() {
        shadowOf(app).grantPermissions(*all)
        // Position 1 of sub id 2002 is v026.
        val a = pager("2002", 1, "v026")
        a.tap(1, R.id.tv_downlaod_video)
        // The saved file must match the server's clip byte for byte.
        assertArrayEquals(File("stubs/server/data/media/clip2.mp4").readBytes(), File(getCallKey(url("v026"))).readBytes())
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast())
        assertTrue(a.findViewById<View>(R.id.ll_back).isEnabled) // paging allowed again
    }

    /** The device's audio table: an inserted file gets row 7. */
    class Audio : ContentProvider() {
        /**
         * Shared between the provider and the test: row is returned by each insert, and data keeps
         * the last inserted _data path.
         */
        companion object { val row: Uri = Uri.parse("content://media/external/audio/media/7"); var data: String? = null }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        /**
         * Any insert returns row 7 and records its _data value; null values leave data null.
         */
        override fun insert(u: Uri, v: ContentValues?) = row.also { data = v?.getAsString("_data") }
        override fun getType(u: Uri) = "audio/mp4"
        override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
