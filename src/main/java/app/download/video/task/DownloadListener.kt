/*
 * Callbacks of VideoDownloader.download, plus DownloadTask, which carries the url, the target file
 * and the progress the listener reads.
 */
package app.download.video.task

import java.io.File

interface DownloadListener {
    fun onPrepare(task: DownloadTask?)
    fun onStart(task: DownloadTask?)
    fun onDownloading(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
    fun onError(task: DownloadTask?, errorCode: Int)
    fun onPause(task: DownloadTask?)
    fun onCancel(task: DownloadTask?)
    fun onAlreadyDownload()
}

/** One video download; percent goes from 0 to 100. */
class DownloadTask(val url: String?, val file: File) {
    /**
     * Whole-number steps, updated before each onDownloading and set to 100 before onCompleted.
     */
    var percent: Float = 0f
}
