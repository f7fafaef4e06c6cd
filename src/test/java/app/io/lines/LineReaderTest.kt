package app.io.lines

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import textio.LineSource
import java.io.IOException

/** Plain JUnit: the header reader touches no Android class. */
class LineReaderTest {
    @Test
    fun readsHeadersUpToTheFirstEmptyLine() {
        // A single 200 KiB line is under the shared 256 KiB budget, so it must pass.
        val big = "v".repeat(200 * 1024)
        val input = Buffer().writeUtf8("Host: example.org\r\nX-Big:$big\r\n\r\nNot: a header\r\n")
        val headers = LineReader(LineSource(input)).readHeaders()
        assertEquals(listOf("Host" to "example.org", "X-Big" to big), headers.entries)
        assertEquals("the rest is left unread", "Not: a header\r\n", input.readUtf8())
    }

    @Test
    fun headerLinesShareOneBudget() {
        // Each line fits in 256 KiB, the two together do not.
        val line = "A: " + "v".repeat(150 * 1024)
        // Each line is 3 + 153600 + 2 = 153605 bytes; the two together are 307210, which is over
        // 262144.
        val reader = LineReader(LineSource(Buffer().writeUtf8("$line\r\n$line\r\n\r\n")))
        assertThrows(IOException::class.java) { reader.readHeaders() }
    }
}
