/*
 * Checks the update checker view model in two ways. First, Koin must hand back one instance per
 * owner. Second, getMainUpdate with the version config key must publish the server's config on
 * mainUpdate. The test observes before requesting, then polls the wall clock up to 20 s for the
 * asynchronous result.
 */
package com.dramenia.ui.viewmodel

import androidx.fragment.app.FragmentActivity
import com.data.remote.bean.ConfigRequest
import com.data.remote.bean.ConfigResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import testutil.AppTest

/** The version check as the settings screen asks it: the view model from the app's Koin modules, the stand-in server. */
class UpdateCheckerTest : AppTest() {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = standInServer()
    }

    @Test
    fun versionCheckPublishesTheServersVersionInfo() {
        val owner = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val checker = owner.getViewModel(UpdateChecker::class, null, null)
        // A second lookup on the same owner must return the same object, so the observer and the
        // caller share one state.
        assertSame("a view model: one per owner", checker, owner.getViewModel(UpdateChecker::class, null, null))
        var info: ConfigResult? = null
        checker.mainUpdate.observe(owner) { info = it }

        checker.getMainUpdate(ConfigRequest().apply {
            appSource = "hxldx"; channelName = "test"; configKey = "version_message_info"
        })
        val end = System.currentTimeMillis() + 20_000
        while (info == null && System.currentTimeMillis() < end) pass(100)

        // Status 1 comes with a configValue JSON string that must contain versionId 1.0.1.
        assertEquals(1, info!!.status)
        assertTrue(info!!.configValue, info!!.configValue!!.contains("\"versionId\":\"1.0.1\""))
        // A successful reply must not also show the up-to-date toast, so no toast at all is
        // expected.
        assertNull("no up-to-date toast on success", ShadowToast.getTextOfLatestToast())
    }
}
