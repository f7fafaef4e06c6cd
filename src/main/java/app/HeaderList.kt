package app

/** Header lines read by app.io.lines.LineReader, each split at its first colon into a name and a trimmed value. */
class HeaderList private constructor(val entries: List<Pair<String, String>>) {

    class Builder {
        private val entries = ArrayList<Pair<String, String>>()

        /** Adds a raw header line; a line without a name (no colon, or a leading colon) gets an empty name. */
        fun addLine(line: String) = apply {
            // The search starts at index 1, so a colon in the first position never splits: ":x: y"
            // gives name ":x" and value "y".
            val index = line.indexOf(':', 1)
            when {
                index != -1 -> entries.add(line.substring(0, index) to line.substring(index + 1).trim())
                // Reached only when no colon follows the first character. An empty line gives ("",
                // "").
                line.startsWith(":") -> entries.add("" to line.substring(1).trim())
                else -> entries.add("" to line.trim())
            }
        }

        fun build() = HeaderList(entries.toList())
    }
}
