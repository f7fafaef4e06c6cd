/*
 * Formats seconds as minutes:seconds with each part padded to two digits, so 125 becomes 02:05 and
 * 6000 becomes 100:00.
 */
package app.callshow.phone

object TimeFormatter {

    fun formatTime(secondCount: Int): String {
        val mCount = secondCount / 60
        val sCount = secondCount % 60

        val mCountStr = if (mCount < 10) "0$mCount" else mCount
        val sCountStr = if (sCount < 10) "0$sCount" else sCount
        return "$mCountStr:$sCountStr"
    }
}
