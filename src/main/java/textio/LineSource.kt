package textio

import java.io.IOException
import okio.BufferedSource

/** Line reading over an okio source. */
class LineSource(private val source: BufferedSource) {
    /** Reads one line without its terminator; an EOFException is thrown if no line end comes within [limit] bytes. */
    @Throws(IOException::class)
    fun readLineStrict(limit: Long): String = source.readUtf8LineStrict(limit)
}
