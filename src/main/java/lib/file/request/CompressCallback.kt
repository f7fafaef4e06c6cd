/*
 * An abstract receiver for a file result, an error and completion.
 */
package lib.file.request

import java.io.File

abstract class CompressCallback {
    abstract fun onFile(file: File?)
    abstract fun onError(e: Throwable?)
    abstract fun onComplete()
}
