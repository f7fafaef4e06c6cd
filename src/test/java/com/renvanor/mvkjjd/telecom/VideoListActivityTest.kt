package com.renvanor.mvkjjd.telecom

import android.Manifest.permission.*
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaFormat
import android.net.Uri
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.click.HistoryManager
import app.common.util.helper.Prefs
import app.download.video.task.VideoTitleAdapter
import com.browse.video.category.page.CategoryVideoActivity
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import testutil.AppTest
import java.io.File

/** Jobs 6-9: the video pager, set as call show, set as ringtone, download. */
class VideoListActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun url(id: String) = "http://127.0.0.1:8077/media/$id.mp4"
    private val callPermissions = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE, CALL_PHONE,
        READ_CALL_LOG, READ_CONTACTS, BLUETOOTH_CONNECT)

    /** Whatever the app started last, started by the host. */
    private fun <T : android.app.Activity> started(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { pass(500) }
    }

    /** A category's page, then a tap on its video [tap]: the pager. */
    private fun pager(subid: String, tap: Int): VideoListActivity {
        standInServer()
        val page = Robolectric.buildActivity(CategoryVideoActivity::class.java,
            Intent().putExtra("subid", subid).putExtra("name", "x")).setup().get()
        pass(2500)
        page.findViewById<RecyclerView>(R.id.rv_category_video).findViewHolderForAdapterPosition(tap)!!.itemView.performClick()
        return started(VideoListActivity::class.java)
    }
    private fun list(a: VideoListActivity) = a.findViewById<RecyclerView>(R.id.rcv_video_list)
    private fun page(a: VideoListActivity, pos: Int) = list(a).findViewHolderForAdapterPosition(pos)!!.itemView
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun icon(a: VideoListActivity) = shadowOf(a.findViewById<ImageView>(R.id.iv_voice).drawable).createdFromResId

    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, mode)

    /** The device's extractor finds a sound track in the video that will be saved for [url]. */
    private fun hasSound(url: String) = ShadowMediaExtractor.addTrack(DataSource.toDataSource(VideoTitleAdapter.getCallKey(url)),
        MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1).apply { setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096) },
        ByteArray(4096) { it.toByte() })

    @Test
    fun pagerShowsTappedVideoLoadsNextPageNearEndMuteIsRememberedOverlayToggles() {
        val a = pager("2001", 7)
        assertEquals("金毛接球", text(page(a, 7), R.id.tv_video_name))
        list(a).smoothScrollToPosition(8); pass(2500)
        assertEquals(14, list(a).adapter!!.itemCount) // page 1 of 10 appended
        assertEquals("刺猬散步", text(page(a, 8), R.id.tv_video_name))

        assertEquals(R.mipmap.ic_sound_on, icon(a))
        a.findViewById<View>(R.id.iv_voice).performClick()
        assertEquals(R.mipmap.ic_sound_off, icon(a))
        assertEquals(R.mipmap.ic_sound_off, icon(pager("2002", 0))) // a later pager starts muted
        a.findViewById<View>(R.id.iv_voice).performClick()
        assertEquals(R.mipmap.ic_sound_on, icon(a))

        val p = page(a, 8)
        p.findViewById<View>(R.id.iv_bg).performClick()
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.ll_set).visibility)
        assertEquals(View.GONE, p.findViewById<View>(R.id.rl_show).visibility)
        p.findViewById<View>(R.id.iv_bg).performClick()
        assertEquals(View.GONE, p.findViewById<View>(R.id.ll_set).visibility)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.rl_show).visibility)
    }

    @Test
    fun setAsCallShowDownloadsSplitsConfirmsKeepsHistoryAndTheFeedMarksIt() {
        standInServer()
        shadowOf(app).grantPermissions(*callPermissions)
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.ll_one).performClick(); pass(3000)
        val feed = home.findViewById<RecyclerView>(R.id.rv_home)
        fun grid() = feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.video_category_media)
        grid().getChildAt(1).performClick()
        val a = started(VideoListActivity::class.java)
        hasSound(url("v012"))
        page(a, 1).findViewById<View>(R.id.tv_set).performClick(); pass(3000)
        val d = ShadowDialog.getLatestDialog()
        assertEquals("设为来电秀", text(d.window!!.decorView, R.id.tv_set_call_title))
        d.findViewById<View>(R.id.tv_set_call_sure).performClick()
        assertEquals(VideoTitleAdapter.getCallKey(url("v012")), Prefs.getString("CallPhoneVideo"))
        assertTrue(File(VideoTitleAdapter.getRingKey(url("v012"))).exists()) // the split sound
        assertEquals(listOf("v012"), HistoryManager.getHistoryList().map { it.id })
        assertEquals("已设定", text(page(a, 1), R.id.tv_show))
        pass(2500) // "setCallPhone": the feed redraws its rows
        assertEquals(listOf(false, true, false),
            (0 until 3).map { grid().getChildAt(it).findViewById<View>(R.id.iv_selected).visibility == View.VISIBLE })
    }

    @Test
    fun withoutCallPermissionsSettingOpensTheCallSettingsInstead() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val a = pager("2002", 0)
        hasSound(url("v025"))
        page(a, 0).findViewById<View>(R.id.tv_set).performClick(); pass(3000)
        started(CallSettingActivity::class.java)
        assertEquals("", Prefs.getString("CallPhoneVideo"))
    }

    @Test
    fun ringtoneAsksToWriteSettingsThenSetsTheVideosSound() {
        Robolectric.setupContentProvider(Audio::class.java, "media")
        shadowOf(app).grantPermissions(*callPermissions)
        writeSettings(AppOpsManager.MODE_ERRORED)
        val a = pager("2002", 0)
        hasSound(url("v025"))
        page(a, 0).findViewById<View>(R.id.tv_ring_zz).performClick(); pass(3000)
        val ask = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.action)
        shadowOf(a).receiveResult(ask.intent, 0, null) // refused
        assertEquals("权限未开启", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tv_set_call_title))
        writeSettings(AppOpsManager.MODE_ALLOWED)
        shadowOf(a).receiveResult(ask.intent, 0, null)
        assertEquals(Audio.row.toString(), Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))
        assertEquals(VideoTitleAdapter.getRingKey(url("v025")), Audio.data)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_set_call_sure).performClick()
        assertEquals(VideoTitleAdapter.getRingKey(url("v025")), Prefs.getString("CallShowRing"))
        assertEquals("", Prefs.getString("CallPhoneVideo")) // only the ringtone
    }

    @Test
    fun downloadSavesTheVideoAndSaysSo() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val a = pager("2002", 1)
        hasSound(url("v026"))
        page(a, 1).findViewById<View>(R.id.tv_downlaod_video).performClick(); pass(3000)
        assertEquals(File("stubs/server/data/media/clip2.mp4").readBytes().toList(),
            File(VideoTitleAdapter.getCallKey(url("v026"))).readBytes().toList())
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_download).visibility)
        assertTrue(a.findViewById<View>(R.id.ll_back).isEnabled)
    }

    /** The device's audio table: one row for an inserted file. */
    class Audio : ContentProvider() {
        companion object { val row: Uri = Uri.parse("content://media/external/audio/media/7"); var data: String? = null }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = MatrixCursor(arrayOf("_id"))
        override fun insert(u: Uri, v: ContentValues?): Uri { data = v?.getAsString("_data"); return row }
        override fun getType(u: Uri) = "audio/mp4"
        override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
