/*
 * Tests TimeoutCondition with a start time of now and a 1000 ms timeout. Each check runs the
 * operation with the attempt. A non-null result is handed over and check returns true. Before the
 * timeout a null result gives false. After the timeout a null result hands over the fallback and
 * also returns true.
 */
package app.sync.retry

import android.os.SystemClock
import app.sync.retry.internal.Attempt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowSystemClock
import testutil.AppTest
import java.time.Duration

class TimeoutConditionTest : AppTest() {
    @Test
    fun handsOverTheResultOrTheFallbackOnceTimedOut() {
        val handed = ArrayList<Any?>()
        var ready: Any? = null
        val seen = ArrayList<Int>()
        // Arguments in order: null, the operation, the handler, the start time, the 1000 ms
        // timeout and the fallback.
        val condition = TimeoutCondition(null, { attempt -> seen += attempt.number; ready }, { handed += it },
            SystemClock.elapsedRealtime(), 1000, "fallback")

        assertFalse(condition.check(Attempt(1)))
        ShadowSystemClock.advanceBy(Duration.ofMillis(900))
        assertFalse("still waiting before the timeout", condition.check(Attempt(2)))
        assertEquals(emptyList<Any?>(), handed)
        ready = "result"
        assertTrue(condition.check(Attempt(3)))
        assertEquals(listOf<Any?>("result"), handed)

        ready = null
        // With 200 ms more, 1100 ms have passed since the start, beyond the 1000 ms timeout.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200))
        assertTrue(condition.check(Attempt(4)))
        assertEquals(listOf<Any?>("result", "fallback"), handed)
        assertEquals("the operation runs on every check", listOf(1, 2, 3, 4), seen)
    }
}
