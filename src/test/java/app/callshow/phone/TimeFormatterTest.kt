/*
 * Checks that formatTime writes seconds as padded minutes:seconds, e.g. 125 gives 02:05, and that
 * minutes go past 99 rather than becoming hours.
 */
package app.callshow.phone

import org.junit.Assert.assertEquals
import org.junit.Test
import testutil.AppTest

class TimeFormatterTest : AppTest() {
    @Test
    fun padsMinutesAndSecondsAndNeverWrapsIntoHours() {
        assertEquals(listOf("00:00", "00:59", "01:00", "02:05", "10:10", "100:00"),
            listOf(0, 59, 60, 125, 610, 6000).map { TimeFormatter.formatTime(it) })
    }
}
