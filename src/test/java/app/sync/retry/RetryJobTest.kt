/*
 * A plain JUnit test of RetryJob with real time passing. A resource that fails twice is started
 * three times and never closed. One that always fails is started five times, each gap at least as
 * long as the expected wait minus 5 ms, and is then closed once.
 */
package app.sync.retry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Plain JUnit: the retry job touches no Android class. Real time passes (the backoff waits 0.5, 1, 2, 4 s). */
class RetryJobTest {
    /** A resource whose first [failures] start attempts fail; records when each attempt came. */
    private class Resource(val failures: Int) : RetryResult {
        /**
         * Start times use nanoTime, so the gaps between attempts can be measured in milliseconds.
         */
        val starts: MutableList<Long> = Collections.synchronizedList(ArrayList())
        val closed = CountDownLatch(1)
        /**
         * The field is volatile, so the test thread sees the count that close writes.
         */
        @Volatile var closes = 0
        override fun start() {
            starts += System.nanoTime()
            // After the add, the list size is the attempt number. Attempt n fails while n ≤
            // failures, so failures = 2 fails attempts 1 and 2, and Int.MAX_VALUE fails every
            // attempt.
            if (starts.size <= failures) throw IOException("down")
        }
        override fun close() { closes++; closed.countDown() }
    }

    @Test
    fun retriesWithGrowingWaitsThenSucceedsOrGivesUpAndCloses() {
        val job = RetryJob()
        val flaky = Resource(failures = 2)
        val dead = Resource(failures = Int.MAX_VALUE)
        job.execute(job.createResult { flaky })
        job.execute(job.createResult { dead })

        // The four waits add up to 7.5 s, which leaves room within the 15 s limit.
        assertTrue("the failing resource is closed after the last attempt", dead.closed.await(15, TimeUnit.SECONDS))
        assertEquals(5, dead.starts.size)
        assertEquals(1, dead.closes)
        val waits = dead.starts.zipWithNext { a, b -> TimeUnit.NANOSECONDS.toMillis(b - a) }
        // The first four gaps are compared with their minimums; the 5 ms slack allows for timer
        // granularity.
        listOf(500L, 1000L, 2000L, 4000L).zip(waits).forEach { (min, waited) -> assertTrue("waited $waits", waited >= min - 5) }

        // flaky is checked only after dead has been closed; by then flaky's 0.5 s and 1 s waits
        // are long over.
        assertEquals("started until the third attempt succeeded, then left alone", 3, flaky.starts.size)
        assertEquals(0, flaky.closes)
    }
}
