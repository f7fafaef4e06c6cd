/*
 * Resolves each url to fixed local paths by hashing it, and streams a missing video to disk on a
 * background thread, reporting to a DownloadListener. The bytes land in a .part file that takes
 * the final name only after the stream ends, so the exists check at the start of download does not
 * meet a half-written file under that name.
 */
package app.download.video.task

import android.os.Environment
import app.net.RetrofitClient
import com.zxhdj.qwhsj.ashdj.MyApplication
import okhttp3.Request
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.concurrent.thread

/**
 * Downloads call-show videos. A video is kept at getCallKey(url); the sound split from it goes to
 * getRingKey(url).
 */
object VideoDownloader {

    /**
     * Calls onAlreadyDownload at once when the file is there; otherwise downloads on a worker thread,
     * whose callbacks arrive on that thread. errorCode is the HTTP status, or -1 when the
     * connection or the file failed.
     */
    fun download(url: String?, listener: DownloadListener) {
        val file = File(getCallKey(url))
        if (file.exists()) {
            listener.onAlreadyDownload()
            return
        }
        val task = DownloadTask(url, file)
        listener.onPrepare(task)
        thread {
            try {
                // url!! throws inside the try for a null url, so that case ends in onError(task,
                // -1); use closes the response on every exit.
                RetrofitClient.okHttpClient.newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                    val body = response.body
                    // A non-2xx status or a missing body reports the HTTP code and stops before
                    // onStart.
                    if (!response.isSuccessful || body == null) {
                        listener.onError(task, response.code)
                        return@thread
                    }
                    listener.onStart(task)
                    val total = body.contentLength()
                    val part = File(file.path + ".part")
                    part.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                // Integer percent: for a 1,000,000-byte body, 8192 bytes give 0
                                // and 2,000,000 / 1,000,000 gives 2, so onDownloading fires only
                                // when the whole number changes; an unknown length (-1) gives no
                                // progress calls.
                                if (total > 0 && (done * 100 / total).toFloat() != task.percent) {
                                    task.percent = (done * 100 / total).toFloat()
                                    listener.onDownloading(task)
                                }
                            }
                        }
                    }
                    part.renameTo(file)
                    task.percent = 100f
                    listener.onCompleted(task)
                }
            } catch (e: Exception) {
                listener.onError(task, -1)
            }
        }
    }

    fun getCallKey(url: String?): String = File(dir(), name(url) + ".mp4").absolutePath

    fun getRingKey(url: String?): String = File(dir(), name(url) + ".m4a").absolutePath

    private fun dir(): File {
        val context = MyApplication.getContext()
        // getExternalFilesDir returns null when external storage is unavailable; files/video
        // inside app storage is used then.
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: File(context.filesDir, "video")
    }

    /**
     * MD5 of the url text as unsigned hex; leading zero digits are dropped, so a name can be
     * shorter than 32 characters. A null url hashes the text "null".
     */
    private fun name(url: String?): String =
        BigInteger(1, MessageDigest.getInstance("MD5").digest(url.toString().toByteArray())).toString(16)
}
