/*
 * Checks the launcher activity's consent flow. On a first run it fetches the agreement URL list
 * and shows a dialog. Agreeing saves consent, runs UMConfigure's pre-init and opens HomeActivity
 * after 3 s of looper time. Disagreeing finishes without consent, so the next launch asks again. A
 * later launch with consent skips the dialog, and the baidu channel gets fixed URLs instead of
 * fetched ones.
 */
package com.melvavex.vnxmkd.trusijd.hfnsjkd

import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.common.AgreementPrefs
import base.common.utils.helper.AgreementUrls
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.umeng.commonsdk.UMConfigure
import com.zz.callshow.fireglare.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers.getStaticField
import org.robolectric.util.ReflectionHelpers.setStaticField
import testutil.AppTest
import java.time.Duration

/** Job 1: the launcher's consent start. */
class AgreementActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each key k is stored under k_agreement; for example, privacy becomes privacy_agreement.
     */
    private val keys = listOf("privacy", "user", "sdk_list", "detailed_list")
    /**
     * Builds the activity from the package's launch intent, as the launcher would start it.
     */
    private fun launch() = Robolectric.buildActivity(AgreementActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Returns null when nothing was started; reading it pops that start.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun firstRunAgreeSavesConsentRunsSdkAndOpensHomeAfter3s() {
        standInServer()
        // Resets the library's static flag so that the later check sees 1 only if pre-init ran
        // during this test.
        setStaticField(UMConfigure::class.java, "preInitInvokedFlag", 0)
        val a = launch()
        val end = System.currentTimeMillis() + 20000   // the URL list comes from the server
        // Waits on the last key; all four keys are then checked to end in their server path.
        while (AgreementUrls.get("detailed_list_agreement") == null && System.currentTimeMillis() < end) pass(100)
        for (k in keys) assertTrue(k, AgreementUrls.get("${k}_agreement").orEmpty().endsWith("/app/agreement/$k.html"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agree).performClick()
        assertTrue(AgreementPrefs.isAgreed())
        assertEquals(1, getStaticField<Int>(UMConfigure::class.java, "preInitInvokedFlag"))   // initSdk ran
        // Back is pressed before the delay ends; the checks below show it neither finished the
        // activity nor started anything.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))   // back is refused while waiting
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // 2990 ms falls just short of 3 s and 3010 ms just past it, which pins the delay to home.
        later(2990)
        assertNull(started())
        assertFalse(a.isFinishing)
        later(20)
        assertEquals(HomeActivity::class.java.name, started())
        assertTrue(a.isFinishing)
    }

    @Test
    fun disagreeClosesAppAndTheNextStartAsksAgain() {
        val a = launch()
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.disagree).performClick()
        assertTrue(a.isFinishing)
        assertFalse(AgreementPrefs.isAgreed())
        // Waits past the 3 s delay to show that disagreeing leaves no start scheduled.
        later(3500)
        assertNull(started())
        launch()
        // A different dialog object that is showing proves the refusal was not saved as consent.
        assertNotSame(first, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun laterStartGoesStraightOnAndBaiduGetsFixedUrls() {
        AgreementPrefs.setAgreed(true)
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        // Adds the channel to the app's meta-data while keeping any entries already there.
        info.metaData = (info.metaData ?: Bundle()).apply { putString("UMENG_CHANNEL", "baidu") }
        launch()
        assertNull(ShadowDialog.getLatestDialog())
        // The fixed host is used directly, so this test starts no server.
        for (k in keys) assertTrue(k, AgreementUrls.get("${k}_agreement")!!.startsWith("https://h5.agreements.example/"))
        later(3000)
        assertEquals(HomeActivity::class.java.name, started())
    }
}
