/*
 * A listener for a pick: a start notice, a nullable file, or an error.
 */
package media.compress.picker

import java.io.File

interface PickCallback {
    fun onSuccess(file: File?)
    fun onError(e: Throwable)
    fun onStart()
}
