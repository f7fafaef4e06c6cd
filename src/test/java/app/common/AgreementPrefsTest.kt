package app.common

import app.common.util.helper.Prefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import testutil.AppTest

class AgreementPrefsTest : AppTest() {
    @Test
    fun consentIsRememberedInItsOwnFileUntilRevoked() {
        assertFalse(AgreementPrefs.isAgreed())
        AgreementPrefs.setAgreed(true)
        Prefs.clear() // wiping the main store leaves consent alone
        assertTrue(AgreementPrefs.isAgreed())
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).getBoolean("agreement_status", false))
        AgreementPrefs.setAgreed(false) // revoke (SettingsActivity)
        assertFalse(AgreementPrefs.isAgreed())
    }
}
