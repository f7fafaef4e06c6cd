package com.app.main.ui.setting

import android.view.View
import app.common.AppHelpers
import com.melvavex.vnxmkd.trusijd.agreement.AgreementActivity
import com.renvanor.mvkjjd.telecom.LocalSettingsActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.AppTest

/** Job 24: each row of the settings hub opens its screen (agreement rows with their page key). */
class SettingsActivity2Test : AppTest() {
    @Test
    fun rowsOpenTheirScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*AppHelpers.requiredPermissions())
        val a = Robolectric.buildActivity(SettingsActivity2::class.java).setup().get()
        val rows = listOf(
            Triple(R.id.rl_call_show, CallShowActivity::class.java, null),
            Triple(R.id.rl_set_local, LocalSettingsActivity::class.java, null),
            Triple(R.id.rl_setting, SettingsActivity::class.java, null),
            Triple(R.id.rl_xy, AgreementActivity::class.java, "user_agreement"),
            Triple(R.id.rl_ys, AgreementActivity::class.java, "privacy_agreement"),
            Triple(R.id.rl_sdk, AgreementActivity::class.java, "sdk_list_agreement"),
            Triple(R.id.rl_detailed, AgreementActivity::class.java, "detailed_list_agreement"),
            Triple(R.id.rl_gywm, AboutUsActivity::class.java, null),
            Triple(R.id.rl_lxkf_mine, ContactServiceActivity::class.java, null),
            Triple(R.id.rl_yjfk_mine, FeedbackActivity::class.java, null))
        for ((row, screen, key) in rows) {
            a.findViewById<View>(row).performClick()
            val intent = shadowOf(a).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(key, intent.getStringExtra("url"))
        }
        a.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(a.isFinishing)
    }
}
