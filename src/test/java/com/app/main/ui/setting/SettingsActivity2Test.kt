/*
 * Checks that every row of the settings hub starts its own screen and that the back icon closes
 * the hub. The test builds the activity once and clicks each row in turn. After each click it pops
 * the next started intent from the activity's shadow. A row that started no activity, or two,
 * would shift every later check.
 */
package com.app.main.ui.setting

import android.view.View
import app.common.AppHelpers
import com.melvavex.vnxmkd.trusijd.agreement.AgreementActivity
import com.renvanor.mvkjjd.telecom.LocalSettingsActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.AppTest

/** Job 24: each row of the settings hub opens its screen (agreement rows with their page key). */
class SettingsActivity2Test : AppTest() {
    @Test
    fun rowsOpenTheirScreens() {
        // Permissions are granted before setup(), which creates and starts the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*AppHelpers.requiredPermissions())
        val a = Robolectric.buildActivity(SettingsActivity2::class.java).setup().get()
        val screens = mapOf(R.id.rl_call_show to CallShowActivity::class.java, R.id.rl_set_local to LocalSettingsActivity::class.java,
            R.id.rl_setting to SettingsActivity::class.java, R.id.rl_gywm to AboutUsActivity::class.java,
            R.id.rl_lxkf_mine to ContactServiceActivity::class.java, R.id.rl_yjfk_mine to FeedbackActivity::class.java)
        val pages = mapOf(R.id.rl_xy to "user_agreement", R.id.rl_ys to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement")
        // Screen rows are clicked first, then agreement rows. Each nextStartedActivity read pops
        // the oldest unread start, so click and read must stay paired.
        for (row in screens.keys + pages.keys) {
            a.findViewById<View>(row).performClick()
            val intent = shadowOf(a).nextStartedActivity
            // A row missing from screens falls back to AgreementActivity. For example, rl_ys has
            // no entry in screens, so AgreementActivity is expected.
            assertEquals((screens[row] ?: AgreementActivity::class.java).name, intent.component!!.className)
            // For screen rows pages[row] is null, so the intent must carry no url extra. For
            // agreement rows it must equal the page key; for example, rl_xy must carry
            // user_agreement.
            assertEquals(pages[row], intent.getStringExtra("url"))
        }
        a.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(a.isFinishing)
    }
}
