/*
 * Checks that the feedback view model, resolved through Koin for a plain FragmentActivity, sends
 * an entry to the local server and publishes the reply text. The test observes feedbackResult
 * first, then calls getFeedback. It polls up to 20 s for a value and finally reads back what the
 * server kept.
 */
package com.dramenia.ui.viewmodel

import androidx.fragment.app.FragmentActivity
import com.common.net.model.FeedbackBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import testutil.AppTest
import java.net.URL

/** Feedback as the feedback screen sends it: the view model from the app's Koin modules, kept by the stand-in server. */
class FeedbackViewModelTest : AppTest() {
    companion object {
        /**
         * Runs once before any test in the class, so the server is up before the view model sends.
         */
        @BeforeClass @JvmStatic
        fun server() = standInServer()
    }

    @Test
    fun feedbackReachesTheServer() {
        val owner = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = owner.getViewModel(FeedbackViewModel::class, null, null)
        var answer: String? = null
        model.feedbackResult.observe(owner) { answer = it }
        // nanoTime makes the text unique, so the final contains check cannot match an entry from
        // an earlier run.
        val text = "来电秀卡顿 ${System.nanoTime()}"

        model.getFeedback(FeedbackBean().apply { content = text; contact = "13800000000" })
        val end = System.currentTimeMillis() + 20_000
        while (answer == null && System.currentTimeMillis() < end) pass(100)

        assertEquals("感谢您的反馈", answer)
        // The feedback path returns what the server has stored; both the text and the contact
        // number must appear in it.
        val kept = URL("http://127.0.0.1:8077/app/feedback").readText()
        assertTrue(kept, kept.contains(text) && kept.contains("13800000000"))
    }
}
