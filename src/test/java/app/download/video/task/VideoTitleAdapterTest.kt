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

class VideoTitleAdapterTest : AppTest() {
    private val base = "http://127.0.0.1:8077/media/"

    private fun download(url: String): List<String> {
        val events = Collections.synchronizedList(ArrayList<String>())
        val done = CountDownLatch(1)
        VideoTitleAdapter.download(url, object : DownloadListener {
            override fun onPrepare(task: DownloadTask?) { events += "prepare" }
            override fun onStart(task: DownloadTask?) { events += "start" }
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
        assertEquals(VideoTitleAdapter.getCallKey(url), FileUtils.toLocalPath(url))
        assertEquals(VideoTitleAdapter.getCallKey(url), UrlHelper.normalizeUrl(url))
        assertEquals(VideoTitleAdapter.getRingKey(url), UrlHelper.toLocalPath(url))
        assertNotEquals(VideoTitleAdapter.getCallKey(url), VideoTitleAdapter.getRingKey(url))
        assertNotEquals(VideoTitleAdapter.getCallKey(url), VideoTitleAdapter.getCallKey(base + "v002.mp4"))
        val file = File(VideoTitleAdapter.getCallKey(url)).apply { delete() }

        val events = download(url)
        assertEquals(listOf("prepare", "start"), events.take(2))
        assertEquals("completed:100", events.last())
        val progress = events.filter { it.startsWith("progress") }.map { it.substringAfter(':').toInt() }
        assertTrue(progress.size > 1 && progress == progress.sorted() && progress.last() == 100)
        assertEquals(File("stubs/server/data/media/clip1.mp4").readBytes().toList(), file.readBytes().toList())

        assertEquals(listOf("already"), download(url))

        val missing = base + "nosuch.mp4"
        assertEquals(listOf("prepare", "error:404"), download(missing))
        assertFalse(File(VideoTitleAdapter.getCallKey(missing)).exists())
    }
}
