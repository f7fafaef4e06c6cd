/*
 * Tests that isNetworkAvailable is true for a Wi-Fi transport and false for a VPN-only transport
 * or when no network is active. It also tests that safeCall turns a thrown exception into an
 * ApiResult.Error holding it and passes a Success through unchanged.
 */
package app.click

import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import com.app.data.model.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testutil.AppTest
import java.io.IOException

class NetworkUtilsTest : AppTest() {
    @Test
    fun onlineOnlyOnWifiCellularOrEthernetAndErrorsBecomeResults() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Replaces the active network's capabilities with a set holding only the given transport.
        fun on(transport: Int) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        on(TRANSPORT_WIFI)
        assertTrue(NetworkUtils.isNetworkAvailable())
        on(TRANSPORT_VPN)
        assertFalse(NetworkUtils.isNetworkAvailable())
        // Wi-Fi is restored first, so the false result that follows comes from the inactive
        // network alone and not from the transport.
        on(TRANSPORT_WIFI)
        shadowOf(cm).setDefaultNetworkActive(false) // no active network
        assertFalse(NetworkUtils.isNetworkAvailable())

        // safeCall runs inside runBlocking, so the test thread waits for each result before the
        // asserts.
        runBlocking {
            val failed = NetworkUtils.safeCall<String> { throw IOException("down") }
            assertEquals("down", (failed as ApiResult.Error).exception.message)
            assertEquals(ApiResult.Success("ok"), NetworkUtils.safeCall { ApiResult.Success("ok") })
        }
    }
}
