/*
 * Checks that agreement starts false, turns true after setAgreed(true) and goes back to false
 * after setAgreed(false).
 */
package app.common

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testutil.AppTest

class AgreementPrefsTest : AppTest() {
    @Test
    fun consentIsRememberedUntilRevoked() {
        assertFalse(AgreementPrefs.isAgreed())
        AgreementPrefs.setAgreed(true) // agree (AgreementActivity)
        assertTrue(AgreementPrefs.isAgreed())
        AgreementPrefs.setAgreed(false) // revoke (SettingsActivity)
        assertFalse(AgreementPrefs.isAgreed())
    }
}
