/*
 * Runs CameraActivity on Robolectric with native graphics and the CameraStandIn shadows. Real
 * CameraX threads bind and open the cameras while the test polls their state. openCamera registers
 * the cameras and sets the all-files app op before the screen exists; the tests then tap flash,
 * switch, shutter or close and check drawables, camera states, started activities and toasts.
 * CameraX works off the main thread, so waits combine Thread.sleep with pass(100), and every test
 * shuts the provider down afterwards.
 */
package com.app.main.ui.activity

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import com.zz.callshow.fireglare.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import testutil.AppTest
import testutil.CameraStandIn
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The camera screen on a device with a back and a front camera, whose hardware is [CameraStandIn]: CameraX binds and
 * opens them, switches between them, and a tap on the shutter saves a photo and opens the wardrobe form with it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CameraStandIn.Session::class, CameraStandIn.Reader::class, CameraStandIn.Screen::class])
class CameraActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Gets the process-wide provider, waiting up to 10 s so a hung initialisation fails instead of
     * blocking.
     */
    private val provider get() = ProcessCameraProvider.getInstance(app).get(10, TimeUnit.SECONDS)

    /** Lets the camera threads run until the [facing] camera reaches [type]. */
    private fun waitFor(facing: Int, type: CameraState.Type) {
        // Up to 300 rounds of a 30 ms sleep, roughly 9 s of wall time, for CameraX's background
        // threads, with pass(100) for main-thread work.
        repeat(300) {
            // The camera state is LiveData whose value is null until CameraX posts one, which
            // counts as not reached yet.
            if (provider.availableCameraInfos.single { it.lensFacing == facing }.cameraState.value?.type == type) return
            Thread.sleep(30); pass(100)
        }
        error("camera $facing never $type")
    }

    /** The camera screen, once its front camera is open (or just created), on a device that gives all-files access or not. */
    private fun openCamera(allFilesAccess: Int, open: Boolean = true): CameraActivity {
        // Cameras are registered before the activity exists, so CameraX finds both when the screen
        // binds.
        CameraStandIn.addCameras()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, allFilesAccess)
        // With open false, the activity is only created and not resumed, so no camera gets bound.
        if (!open) return Robolectric.buildActivity(CameraActivity::class.java).create().get()
        // The screen starts on the front camera; waiting for OPEN ensures later taps act on a
        // bound camera.
        return Robolectric.buildActivity(CameraActivity::class.java).setup().get()
            .also { waitFor(CameraSelector.LENS_FACING_FRONT, CameraState.Type.OPEN) }
    }

    /** The wardrobe forms the screen opened, until a while after the first. */
    private fun formsOpened(camera: CameraActivity): List<Intent> {
        // After the first form appears, keeps draining started activities for 40 more rounds, so a
        // second form started late is still counted.
        val forms = mutableListOf<Intent>()
        var after = 40
        for (i in 0 until 300) {
            Thread.sleep(30); pass(100)
            generateSequence { shadowOf(camera).nextStartedActivity }
                .filterTo(forms) { it.component?.className == WardrobeAddActivity::class.java.name }
            // after only counts down once a form is seen; with no form the loop runs all 300
            // rounds.
            if (forms.isNotEmpty() && --after == 0) break
        }
        return forms
    }

    /**
     * Shuts CameraX down so the next test binds cameras from scratch.
     */
    @After fun shutDownCameraX() { provider.shutdownAsync().get(10, TimeUnit.SECONDS) }

    @Test
    fun opensTheFrontCameraTogglesFlashSwitchesToTheBackOneAsksForFileAccessAndCloses() {
        val camera = openCamera(allFilesAccess = AppOpsManager.MODE_ERRORED)

        val light = camera.findViewById<ImageView>(R.id.iv_light)
        // createdFromResId tells which mipmap the icon was last set from.
        assertEquals(R.mipmap.ic_deploy_flashlight_off, shadowOf(light.drawable).createdFromResId)
        // pass(600) spaces the taps apart so each one registers.
        pass(600); light.performClick()
        assertEquals(R.mipmap.ic_deploy_flashlight_on, shadowOf(light.drawable).createdFromResId)
        pass(600); light.performClick()
        assertEquals(R.mipmap.ic_deploy_flashlight_off, shadowOf(light.drawable).createdFromResId)

        pass(600); camera.findViewById<View>(R.id.tv_switch_camera).performClick()
        // The switch opens the back camera and closes the front one, each on its own schedule,
        // hence two waits.
        waitFor(CameraSelector.LENS_FACING_BACK, CameraState.Type.OPEN)
        waitFor(CameraSelector.LENS_FACING_FRONT, CameraState.Type.CLOSED)

        // the shutter first needs all-files access: explanation, then the settings page, which the user leaves without it
        camera.findViewById<View>(R.id.iv_take_picture).performClick(); pass(100)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_lose_permissions_sure).performClick()
        val settings = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        // A cancelled result with access still denied yields the refusal toast.
        shadowOf(camera).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("无法使用文件权限", ShadowToast.getTextOfLatestToast())

        camera.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(camera.isFinishing)
    }

    @Test
    fun takesAPhotoAndHandsItToTheWardrobeForm() {
        val camera = openCamera(allFilesAccess = AppOpsManager.MODE_ALLOWED)
        pass(1000)
        camera.findViewById<View>(R.id.iv_take_picture).performClick()
        var next: Intent? = null
        // Polls up to 300 times for the next started activity and stops sleeping once one is
        // found.
        repeat(300) { if (next == null) { Thread.sleep(30); pass(100); next = shadowOf(camera).nextStartedActivity } }
        assertEquals(WardrobeAddActivity::class.java.name, next!!.component!!.className)
        val photo = File(next!!.getStringArrayListExtra("imageUriList")!!.single())
        // The saved file decodes as an image 1920 pixels wide.
        assertEquals(1920, BitmapFactory.decodeFile(photo.path).width)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun belowAndroid11BothStoragePermissionsGrantedTakeOnePhoto() {
        val camera = openCamera(allFilesAccess = AppOpsManager.MODE_ERRORED)
        val sdk = Build.VERSION.SDK_INT
        // Setting SDK_INT to 29 sends the shutter down the runtime storage permission path instead
        // of the settings page; the finally block restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            pass(1000); camera.findViewById<View>(R.id.iv_take_picture).performClick(); pass(100)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_lose_permissions_sure).performClick(); pass(100)
            val asked = shadowOf(camera).lastRequestedPermission
            // Grants both requested permissions and calls the result callback directly;
            // IntArray(2) holds two zeros, which equal PERMISSION_GRANTED.
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2))
            // Exactly one form opens, even with the extended wait after it.
            assertEquals(1, formsOpened(camera).size)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun shutterBeforeTheCameraIsBoundDoesNothing() {
        val camera = openCamera(allFilesAccess = AppOpsManager.MODE_ALLOWED, open = false)
        camera.findViewById<View>(R.id.iv_take_picture).performClick()
        // The screen stays open, showing that the tap took no photo.
        assertFalse(camera.isFinishing)
    }
}
