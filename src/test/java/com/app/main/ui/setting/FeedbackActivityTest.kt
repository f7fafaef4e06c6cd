/*
 * Covers feedback submission end to end against the local server, then the content and back
 * buttons of the about and contact screens.
 */
package com.app.main.ui.setting

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zz.callshow.fireglare.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import testutil.AppTest
import java.net.URL

/** Job 27: feedback reaches the server; about us and contact us show. */
class FeedbackActivityTest : AppTest() {
    @Test
    fun feedbackIsSentToTheServerThenTheScreenCloses() {
        // Started in this test only, since it is the one that talks to the server.
        standInServer()
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val submit = a.findViewById<View>(R.id.tv_feedback_submit)
        submit.performClick()   // empty: only a hint
        assertEquals(a.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast())
        // nanoTime makes the note unique, so the server's record can only match this run.
        val note = "ringtone too quiet ${System.nanoTime()}"
        // The surrounding spaces check that the sent content is trimmed.
        a.findViewById<EditText>(R.id.et_feedback_content).setText("  $note ")
        a.findViewById<EditText>(R.id.et_feedback_contact).setText("13800000000")
        submit.performClick()
        // Polls for up to 20 s of wall time because the request completes asynchronously.
        val end = System.currentTimeMillis() + 20000
        while (!a.isFinishing && System.currentTimeMillis() < end) pass(100)
        assertTrue(a.isFinishing)
        assertEquals(a.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast())
        val kept = URL("http://127.0.0.1:8077/app/feedback").readText()   // what the server kept
        // Checks the exact JSON fields the server recorded; on failure the message shows the whole
        // record.
        assertTrue(kept, "{\"content\":\"$note\",\"contact\":\"13800000000\"}" in kept)
    }

    @Test
    fun aboutUsAndContactUsShow() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("V 1.0.0", about.findViewById<TextView>(R.id.tv_about_version).text.toString())
        val contact = Robolectric.buildActivity(ContactServiceActivity::class.java).setup().get()
        // Collects the text of every TextView in the view tree, depth first.
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())
        assertTrue(contact.getString(R.string.contact_content) in texts(contact.window.decorView))
        for (a in listOf(about, contact)) {
            a.findViewById<View>(R.id.iv_back).performClick()
            assertTrue(a.isFinishing)
        }
    }
}
