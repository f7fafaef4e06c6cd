/*
 * Exercises the settings screen in four areas: the version check against the local server, the
 * cache size and its clearing, the remembered push switch, and account cancellation or agreement
 * revocation with the delayed wipe that follows. Each test creates a fresh activity through
 * start() and drives it by clicking views and the latest dialog's confirm button. Background
 * replies are awaited by polling pass() against the wall clock. The 3 s exit is advanced on the
 * paused main looper with later().
 */
package com.app.main.ui.setting

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.common.AgreementPrefs
import com.zz.callshow.fireglare.R
import app.common.util.helper.Prefs
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import testutil.AppTest
import java.io.File
import java.time.Duration

/** Job 25: the settings screen. */
class SettingsActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun start() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun text(a: SettingsActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun tap(a: SettingsActivity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Clicks the confirm button of whichever dialog opened last. Calling it twice therefore
     * confirms a dialog that the first confirm opened.
     */
    private fun sure() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_sure).performClick()

    @Test
    fun versionCheckShowsTheServersNewerVersion() {
        standInServer()
        val a = start()
        tap(a, R.id.rl_update)
        val end = System.currentTimeMillis() + 20000
        // Polls every 100 ms for up to 20 s, because the version reply arrives asynchronously.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) pass(100)
        val d = ShadowDialog.getLatestDialog()
        // On timeout the failure message shows the latest toast, which tells what the screen
        // reported instead of a dialog.
        assertNotNull("toast: " + ShadowToast.getTextOfLatestToast(), d)
        assertEquals("V 1.0.1", d.findViewById<TextView>(R.id.tv_update_version).text.toString())
        assertEquals("修复已知问题", d.findViewById<TextView>(R.id.tv_update_body).text.toString())
        d.findViewById<View>(R.id.tv_update_sure).performClick()
        // The confirm button starts an activity whose data URI ends in the server's APK path.
        assertTrue(shadowOf(a).nextStartedActivity.data.toString().endsWith("/media/update.apk"))
    }

    @Test
    fun clearCacheShowsSizeAndEmptiesItPushSwitchRemembered() {
        // Writes a 2048-byte file inside a subfolder of the cache dir. 2048 / 1024 gives 2.00KB,
        // so files below the top level are counted.
        val cached = File(app.cacheDir, "v/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        val a = start()
        assertEquals("2.00KB", text(a, R.id.iv_sz_qchc))
        tap(a, R.id.rl_sz_qchc)
        sure()
        // After confirming, the label reads 0.00B and the file no longer exists.
        assertEquals("0.00B", text(a, R.id.iv_sz_qchc))
        assertFalse(cached.exists())
        // Keeps the last dialog so the second tap can be shown to open no new one.
        val dialog = ShadowDialog.getLatestDialog()
        val b = start()
        tap(b, R.id.rl_sz_qchc)   // nothing left: no dialog, only a toast
        assertEquals("您的应用已经很干净了！", ShadowToast.getTextOfLatestToast())
        assertSame(dialog, ShadowDialog.getLatestDialog())

        // Push starts unchecked. One click stores true under push, and a new activity then reads
        // it back as checked.
        b.findViewById<CheckBox>(R.id.cb_push).apply { assertFalse(isChecked); performClick() }
        assertTrue(Prefs.instance.getBoolean("push", false))
        assertTrue(start().findViewById<CheckBox>(R.id.cb_push).isChecked)
    }

    @Test
    fun cancelAccountAndRevokeAgreementWipeDataAndExitAfter3s() {
        // Granted because the test video lives under external storage, which the wipe is expected
        // to delete.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Runs the same checks twice: false means account cancellation, true means agreement
        // revocation. Consent, push and the video are reset at the top of each pass.
        for (revoke in listOf(false, true)) {
            AgreementPrefs.setAgreed(true)
            Prefs.instance.putBoolean("push", true)
            val video = File(Environment.getExternalStorageDirectory(), "callshow/v.mp4")
                .apply { parentFile!!.mkdirs(); writeText("x") }
            val a = start()
            // Revocation takes one confirm. Cancellation takes two, the second on a dialog that
            // the first confirm opened.
            if (revoke) { tap(a, R.id.rl_delete_user); sure() } else { tap(a, R.id.rl_delete); sure(); sure() }
            assertEquals(if (revoke) "已撤销协议，3s后将自动退出应用" else "已注销，3s后将自动退出应用",
                ShadowToast.getTextOfLatestToast())
            // At 2900 ms nothing is wiped and the activity is alive. At 3100 ms consent, push and
            // the video are gone, the activity finishes and the process counts as killed. Together
            // these bound the delay at 3 s.
            later(2900)
            assertTrue(AgreementPrefs.isAgreed())
            assertFalse(a.isFinishing)
            later(200)
            assertFalse(AgreementPrefs.isAgreed())
            assertFalse(Prefs.instance.getBoolean("push", false))
            assertFalse(video.exists())
            assertTrue(a.isFinishing)
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
            // Clears the killed record so the second pass cannot succeed on the first pass's kill.
            ShadowProcess.clearKilledProcesses()
        }
    }
}
