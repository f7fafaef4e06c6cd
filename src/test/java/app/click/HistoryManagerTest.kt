/*
 * Tests HistoryManager's list of video records, kept in Prefs under "history_manager". The test
 * covers insertion order, lookup by id and by normalized url, and removal down to an empty list.
 * It also covers clearCallPhoneVideo, which drops the records before the chosen call video.
 */
package app.click

import app.common.util.helper.Prefs
import app.download.video.task.VideoDownloader
import app.tools.common.util.UrlHelper
import com.data.api.bean.VideoResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testutil.AppTest

class HistoryManagerTest : AppTest() {
    /**
     * The url is built from the id, so each record's url differs and can be found again by id.
     */
    private fun video(id: String) = VideoResponse.DataDTO().apply { this.id = id; url = "http://127.0.0.1:8077/media/$id.mp4" }
    private fun ids() = HistoryManager.getHistoryList().map { it.id }

    @Test
    fun addFindRemoveKeepOneListInTheSharedStore() {
        HistoryManager.addHistory(video("v001"))
        HistoryManager.addHistory(video("v002"))
        assertEquals(listOf("v001", "v002"), ids())
        assertTrue(Prefs.getString("history_manager").contains("v002")) // the app's one store
        assertEquals(video("v002").url, HistoryManager.getHistoryById("v002")?.url)
        // An unknown id gives null rather than throwing.
        assertNull(HistoryManager.getHistoryById("v009"))
        // getIdByUrl is given the normalized form of the url, not the raw url.
        assertEquals("v001", HistoryManager.getIdByUrl(UrlHelper.normalizeUrl(video("v001").url)))
        assertTrue(HistoryManager.removeHistory(video("v001")))
        assertEquals(listOf("v002"), ids())
        assertTrue(HistoryManager.removeHistory(video("v002"))) // the last one goes too
        assertEquals(emptyList<String>(), ids())
    }

    @Test
    fun clearingKeepsTheChosenCallVideoAndLaterOnesElseAll() {
        listOf("v001", "v002", "v003").forEach { HistoryManager.addHistory(video(it)) }
        // VideoListActivity stores the choice through Prefs as getCallKey(url); HistoryManager reads it back through Prefs
        Prefs.put("CallPhoneVideo", VideoDownloader.getCallKey(video("v002").url))
        HistoryManager.clearCallPhoneVideo()
        assertEquals(listOf("v002", "v003"), ids())
        // the adapters reset the choice to "" (not default dialer): nothing matches, all history goes
        Prefs.put("CallPhoneVideo", "")
        HistoryManager.clearCallPhoneVideo()
        assertEquals(emptyList<String>(), ids())
    }
}
