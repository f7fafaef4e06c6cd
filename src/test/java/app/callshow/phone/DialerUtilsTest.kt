/*
 * A Robolectric test of DialerUtils.isDefaultDialer driven through the TelecomManager shadow. The
 * result must be false with no default dialer set and false when another package is the default.
 * It turns true only once the default is this app's own package name.
 */
package app.callshow.phone

import android.telecom.TelecomManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.AppTest

class DialerUtilsTest : AppTest() {
    @Test
    fun defaultDialerOnlyWhenThisAppIsTheChosenOne() {
        val app = RuntimeEnvironment.getApplication()
        val telecom = shadowOf(app.getSystemService(TelecomManager::class.java))
        assertFalse(DialerUtils.isDefaultDialer(app)) // none chosen
        telecom.setDefaultDialerPackage("com.android.dialer")
        assertFalse(DialerUtils.isDefaultDialer(app))
        telecom.setDefaultDialerPackage(app.packageName)
        assertTrue(DialerUtils.isDefaultDialer(app))
    }
}
