package testutil

import android.os.Looper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** Base of the app's tests: Robolectric, the app's own Application (it starts Koin once per test), helpers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** The device has shared storage, as phones do. */
    @Before
    fun sharedStorage() {
        ShadowEnvironment.addExternalDir("sdcard")
    }

    @After
    fun stopAppKoin() {
        // Koin's global context outlives the test; unstopped, the next test's Application would
        // find Koin already started.
        stopKoin()
    }

    /** Lets [ms] pass on the main looper's clock while background threads (network, downloads) run for real. */
    protected fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            Thread.sleep(20)
            // Each step sleeps 20 ms of real time and advances the looper 100 ms: pass(2500) is 25
            // steps, about 0.5 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100L)))
            left -= 100
        }
    }

    companion object {
        /** Kept in the JVM's properties: tests in other Robolectric sandboxes (own class loaders) share the one server. */
        private var server: Process?
            get() = System.getProperties()["standin.server"] as Process?
            set(value) { System.getProperties()["standin.server"] = value }

        /** Starts the stand-in server (stubs/server) on the port of the app's server_url, once per test run. */
        @JvmStatic
        fun standInServer() {
            if (server?.isAlive == true) return
            val data = File("target/standin-feedback.txt").absoluteFile.also { it.parentFile.mkdirs() }
            val log = File("target/standin-server.log")
            // Up to 600 × 100 ms, about 60 s, before giving up.
            repeat(600) {
                if (server?.isAlive != true) {   // not started yet, or the port was still held by another run's server
                    server = ProcessBuilder("java", "stubs/server/StandInServer.java", "8077", "stubs/server/data", data.path)
                        .redirectErrorStream(true).redirectOutput(log).start()
                        .also { s -> Runtime.getRuntime().addShutdownHook(Thread { s.destroy() }) }
                } else if (log.readText().startsWith("stand-in server on")) {
                    // Ready only once the log begins with the server's start line.
                    return
                }
                Thread.sleep(100)
            }
            error("stand-in server did not start")
        }
    }
}
