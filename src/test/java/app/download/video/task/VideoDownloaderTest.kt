/*
 * Tests VideoDownloader end to end after AppTest.standInServer. The local path keys must agree
 * with other helpers. A first download must report prepare, start, rising progress and completed
 * at 100, and write bytes equal to the served file under stubs/server/data/media. A second
 * download of the same url must report only already. A missing url must report error 404 and leave
 * no file behind.
 */
package app.download.video.task

import app.storage.file.util.FileUtils
import app.tools.common.util.UrlHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testutil.AppTest
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class VideoDownloaderTest : AppTest() {
    private val base = "http://127.0.0.1:8077/media/"

    /**
     * Collects listener events in a synchronized list, then waits up to 20 s on a latch. The latch
     * is released by completed, error or already. The list is copied before it is returned.
     */
    private fun download(url: String): List<String> {
        val events = Collections.synchronizedList(ArrayList<String>())
        val done = CountDownLatch(1)
        VideoDownloader.download(url, object : DownloadListener {
            override fun onPrepare(task: DownloadTask?) { events += "prepare" }
            override fun onStart(task: DownloadTask?) { events += "start" }
            // Progress is truncated to an Int, e.g. 99.6 is recorded as 99.
            override fun onDownloading(task: DownloadTask?) { events += "progress:${task!!.percent.toInt()}" }
            override fun onCompleted(task: DownloadTask?) { events += "completed:${task!!.percent.toInt()}"; done.countDown() }
            override fun onError(task: DownloadTask?, errorCode: Int) { events += "error:$errorCode"; done.countDown() }
            override fun onPause(task: DownloadTask?) { events += "pause" }
            override fun onCancel(task: DownloadTask?) { events += "cancel" }
            override fun onAlreadyDownload() { events += "already"; done.countDown() }
        })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return events.toList()
    }

    @Test
    fun downloadsWithProgressOnceThenFindsTheFileAndReportsMissingOnes() {
        AppTest.standInServer()
        val url = base + "v001.mp4"
        // the helpers other screens use name the same local file; the ringtone goes beside it
        assertEquals(VideoDownloader.getCallKey(url), FileUtils.toLocalPath(url))
        assertEquals(VideoDownloader.getCallKey(url), UrlHelper.normalizeUrl(url))
        assertEquals(VideoDownloader.getRingKey(url), UrlHelper.toLocalPath(url))
        // Call and ring keys differ for one url, and call keys differ between urls, so two
        // downloads never share a file.
        assertNotEquals(VideoDownloader.getCallKey(url), VideoDownloader.getRingKey(url))
        assertNotEquals(VideoDownloader.getCallKey(url), VideoDownloader.getCallKey(base + "v002.mp4"))
        // The file is deleted first so that leftovers from an earlier run don't get answered with
        // already.
        val file = File(VideoDownloader.getCallKey(url)).apply { delete() }

        val events = download(url)
        assertEquals(listOf("prepare", "start"), events.take(2))
        assertEquals("completed:100", events.last())
        val progress = events.filter { it.startsWith("progress") }.map { it.substringAfter(':').toInt() }
        // There must be more than one progress event, the values must never go down, and the last
        // must be 100.
        assertTrue(progress.size > 1 && progress == progress.sorted() && progress.last() == 100)
        assertEquals(File("stubs/server/data/media/clip1.mp4").readBytes().toList(), file.readBytes().toList())

        // The file now exists, so only onAlreadyDownload fires: no prepare and no start.
        assertEquals(listOf("already"), download(url))

        val missing = base + "nosuch.mp4"
        assertEquals(listOf("prepare", "error:404"), download(missing))
        // A failed download leaves no file at its call key.
        assertFalse(File(VideoDownloader.getCallKey(missing)).exists())
    }
}
