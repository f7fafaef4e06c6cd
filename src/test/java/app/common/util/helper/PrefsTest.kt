package app.common.util.helper

import common.util.base.tool.CallShowKeys
import org.junit.Assert.assertEquals
import org.junit.Test
import testutil.AppTest

class PrefsTest : AppTest() {
    @Test
    fun aValueWrittenUnderOneWrapperNameReadsBackUnderAnother() {
        Prefs.put("star_position", 5) // the sign list (GSFDSHBY) writes it
        assertEquals(5, Prefs.getInt("star_position")) // StarSignAdapter marks it
        Prefs.put("CallPhoneVideo", "/videos/a.mp4") // the adapters write it
        assertEquals("/videos/a.mp4", CallShowKeys.getString("CallPhoneVideo")) // SettingsActivity
        assertEquals("/videos/a.mp4", Prefs.getString("CallPhoneVideo"))
        // Prefs, CallShowKeys and SpUtils must all read one store; a separate file for any of them
        // would break this.
        assertEquals("/videos/a.mp4", app.util.SpUtils.get("CallPhoneVideo"))
    }
}
