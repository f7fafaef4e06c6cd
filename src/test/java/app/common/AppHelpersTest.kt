/*
 * Tests AppHelpers.requestPermissions with the two storage permissions. Each round confirms the
 * explain dialog and answers the system request. The block runs once, and only when every
 * permission is granted. A partial grant shows the settings tip dialog instead. Once both
 * permissions are held, a new request runs the block at once without any dialog.
 */
package app.common

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import client.ui.widget.dialog.PermissionRequestDialog
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.AppTest
import app.wardrobe.ui.MissingPermissionDialog as PermissionTipDialog

class AppHelpersTest : AppTest() {
    @Test
    fun storagePermissionsGiveOneCombinedResult() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var runs = 0
        // Each round requests the permissions, taps the confirm button on PermissionRequestDialog,
        // grants the listed permissions in the shadow app, then answers the started activity.
        fun askAndAnswer(vararg grant: String) {
            AppHelpers.requestPermissions(activity, *AppHelpers.permissions()) { runs++ }
            val explain = ShadowDialog.getLatestDialog() as PermissionRequestDialog
            explain.findViewById<View>(R.id.tv_permission_request_sure).performClick()
            // Grants add up across rounds, so in the second round both permissions are held.
            shadowOf(app).grantPermissions(*grant)
            // the system's answer to the request it was started for
            val names = shadowOf(activity).lastRequestedPermission.requestedPermissions
            // The answer lists each requested name with its current grant state, so its codes
            // match what the shadow app now holds.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", names.map { app.checkSelfPermission(it) }.toIntArray()))
        }
        askAndAnswer(WRITE_EXTERNAL_STORAGE) // one of two denied: the settings tip, no run
        assertEquals(0, runs)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionTipDialog && ShadowDialog.getLatestDialog().isShowing)
        askAndAnswer(READ_EXTERNAL_STORAGE) // now both granted: one run, not one per permission
        assertEquals(1, runs)
        // No dialog or system request is involved here: the block runs synchronously, so runs is 2
        // right away.
        AppHelpers.requestPermissions(activity, *AppHelpers.permissions()) { runs++ } // held: runs at once
        assertEquals(2, runs)
    }
}
