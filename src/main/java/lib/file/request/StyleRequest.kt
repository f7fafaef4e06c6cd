package lib.file.request

import java.io.File

abstract class CallOptionDialog {
    abstract fun onFile(file: File?)
    abstract fun onError(e: Throwable?)
    abstract fun onComplete()
}

typealias StyleRequest = compress.image.upload.UploadRequest
