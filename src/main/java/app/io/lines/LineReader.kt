package app.io.lines

import java.io.IOException

import app.HeaderList

import textio.LineSource

internal class LineReader(
  private val source: LineSource,
) {
  /** Number of characters that header lines may still take up. */
  private var limit: Long = 256 * 1024

  @Throws(IOException::class)
  fun readLine(): String {
    // The budget shrinks by each line's length, so all header lines together share the 256 KiB
    // limit; this reader must not be reused once it runs out.
    return source.readLineStrict(limit).also { line -> limit -= line.length.toLong() }
  }

  /**
   * Reads lines up to the first empty one and collects them as headers.
   *
   * @return the headers read before the empty line.
   */
  @Throws(IOException::class)
  fun readHeaders(): HeaderList {
    val headers = HeaderList.Builder()
    while (true) {
      val line = readLine()
      // An empty line ends the header block and is not added.
      if (line.isEmpty()) break
      headers.addLine(line)
    }
    return headers.build()
  }
}
