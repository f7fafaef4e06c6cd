/*
 * Checks the agreement page as opened by WebLauncher.open. The intent recorded on a splash
 * activity is replayed into an AgreementActivity, and the loaded URL is read from the WebView's
 * shadow. With no stored URL for the key, the page fetches one from the server and stores it. A
 * stored URL loads at once, and an empty key loads the error page.
 */
package com.melvavex.vnxmkd.trusijd.agreement

import android.view.KeyEvent
import android.webkit.WebView
import app.web.WebLauncher
import base.common.utils.helper.AgreementUrls
import com.melvavex.vnxmkd.trusijd.SplashScreen
import com.zz.callshow.fireglare.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testutil.AppTest

/** Job 26: the agreement page, opened through WebLauncher.open. */
class AgreementActivityTest : AppTest() {
    /**
     * WebLauncher.open only records an intent on from; the page is then built from that intent, so
     * the key and type reach it as extras.
     */
    private fun open(key: String, type: Int): AgreementActivity {
        val from = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        WebLauncher.open(from, key, "title", type)
        return Robolectric.buildActivity(AgreementActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }
    private fun shown(a: AgreementActivity) = shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    /**
     * Polls the wall clock up to 20 s; returns null if nothing was loaded by then.
     */
    private fun waitShown(a: AgreementActivity): String? {
        val end = System.currentTimeMillis() + 20000
        while (shown(a) == null && System.currentTimeMillis() < end) pass(100)
        return shown(a)
    }

    @Test
    fun fetchesTheListWhenNoneStoredAndShowsThePageForItsKey() {
        standInServer()
        val a = open("sdk_list_agreement", 1)
        // After the fetch, the same URL is kept in AgreementUrls under the key.
        assertTrue(waitShown(a)!!.endsWith("/app/agreement/sdk_list.html"))
        assertEquals(shown(a), AgreementUrls.get("sdk_list_agreement"))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    @Test
    fun storedUrlShownAtOnceUnknownKeyGetsTheErrorPage() {
        // Storing first means no fetch is needed, so the URL is checked right after setup without
        // waiting.
        AgreementUrls.set("privacy_agreement", "https://stored.example/privacy.html")
        assertEquals("https://stored.example/privacy.html", shown(open("privacy_agreement", 1)))
        // An empty key with type 0 gets no URL, and the page loads the error address instead.
        val other = open("", 0)
        assertEquals("https://error/", waitShown(other))
    }
}
