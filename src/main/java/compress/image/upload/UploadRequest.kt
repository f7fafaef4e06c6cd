/*
 * Chains Luban compressions one file at a time. Each success appends its file and starts the next
 * index, and finished runs once every file is done. The four public entry points differ only in
 * how they report results; the single-file ones read only the first result. Call setLimit, or
 * setRetry, which does the same, before starting, because the limit is read at each compression.
 */
package compress.image.upload

import android.content.Context
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File

interface UploadSingleListener {
    fun onFile(file: File?)
    fun onError(t: Throwable?)
    fun onDone()
}

interface UploadBatchListener {
    fun onFiles(files: List<File?>?)
    fun onError(t: Throwable?)
    fun onDone()
}

/**
 * Shrinks the photos before an effect request: Luban with the
 * given limit as its largest size; results arrive on the main thread.
 */
class UploadRequest private constructor(private val context: Context, private val files: List<File>) {
    /**
     * Stays 0 until setLimit is called; it is passed unchanged to setMaxSize.
     */
    private var limit = 0

    fun setLimit(limit: Int) = apply { this.limit = limit }
    /**
     * Same as setLimit: it sets the size limit, not a retry count.
     */
    fun setRetry(limit: Int) = setLimit(limit)

    fun uploadSingle(listener: UploadSingleListener) =
        compress(0, ArrayList(), { listener.onFile(it[0]); listener.onDone() }, { listener.onError(it) })

    fun uploadBatch(listener: UploadBatchListener) =
        compress(0, ArrayList(), { listener.onFiles(it); listener.onDone() }, { listener.onError(it) })

    fun start(listener: lib.file.request.CompressCallback) =
        compress(0, ArrayList(), { listener.onFile(it[0]); listener.onComplete() }, { listener.onError(it) })

    fun pick(callback: media.compress.picker.PickCallback) {
        callback.onStart()
        compress(0, ArrayList(), { callback.onSuccess(it[0]) }, { callback.onError(it) })
    }

    /** Compresses files[index..] one after another into [done]. */
    private fun compress(index: Int, done: MutableList<File?>, finished: (List<File?>) -> Unit, failed: (Throwable) -> Unit) {
        // Once every index is done, the collected list goes to finished. For example, two files
        // reach index 2 after two successes.
        if (index == files.size) return finished(done)
        Luban.compress(context, files[index]).setMaxSize(limit).launch(object : OnCompressListener {
            override fun onStart() {}

            override fun onSuccess(file: File?) {
                done.add(file)
                compress(index + 1, done, finished, failed)
            }

            override fun onError(e: Throwable?) {
                // The first error ends the chain: later files are not compressed and finished is
                // never called.
                failed(e ?: IllegalStateException("compression failed"))
            }
        })
    }

    companion object {
        fun createSingle(context: Context, file: File) = UploadRequest(context, listOf(file))
        fun createBatch(context: Context, files: List<File>) = UploadRequest(context, files)
        fun create(context: Context, file: File) = createSingle(context, file)
    }
}
