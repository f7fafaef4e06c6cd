/*
 * Checks the feature page, the all-files access step and the photo picker under Robolectric.
 * Before each test, Photos is registered as the media provider listing two JPEGs, and all-files
 * access is denied through the AppOpsManager shadow. useNow walks the explanation dialog and the
 * settings round trip, and pick opens ImagePickActivity and clicks list items. The tests then read
 * the intents each activity started from its shadow to check which screen opens with which extras.
 */
package com.telderix.app.ui.activity.cartoon

import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.melvavex.vnxmkd.trusijd.kfjisj.camera.ImagePickActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.AppTest

/** Job 19: the feature page, all-files access, the photo picker and the effect screen it opens per type. */
class FunctionalDisplayActivityTest : AppTest() {
    /** The device's media store, trimmed: the image files of [paths], oldest first. */
    class Photos : ContentProvider() {
        /**
         * Kept in the companion so the provider instance Robolectric creates reads the list the
         * test set; list order is row order.
         */
        companion object { var paths = listOf<String>() }
        override fun onCreate() = true
        /**
         * Every query, whatever its arguments, returns all paths as one _data column.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_data")).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        /**
         * Nothing can be inserted.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var older: String
    private lateinit var newer: String

    @Before
    fun gallery() {
        older = photo("older")
        newer = photo("newer")
        // older is the first row and newer the second.
        Photos.paths = listOf(older, newer)
        Robolectric.setupContentProvider(Photos::class.java, "media")
        // Each test starts without all-files access.
        allFilesAccess(false)
    }

    /**
     * Sets the manage-external-storage app op for this process's uid: MODE_ALLOWED when granted,
     * MODE_ERRORED when not.
     */
    private fun allFilesAccess(granted: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
        if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    /**
     * Builds and resumes the feature page with type as its int extra.
     */
    private fun page(type: Int) = Robolectric.buildActivity(
        FunctionalDisplayActivity::class.java, Intent(app, FunctionalDisplayActivity::class.java).putExtra("type", type)
    ).setup().get()

    /** Taps "use now"; without all-files access the explanation dialog leads to the settings page, which returns. */
    private fun useNow(page: Activity, grantInSettings: Boolean) {
        page.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        // Confirms the explanation dialog, which the caller expects only while access is missing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_permission_request_sure).performClick()
        // The settings page must be started for a result so that its return can be delivered
        // below.
        val settings = shadowOf(page).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        // The same start is also queued as a plain start; popping it here leaves the next
        // nextStartedActivity read for what follows the settings page.
        shadowOf(page).nextStartedActivity
        // Access changes before the result comes back, as if it were toggled on the settings page.
        allFilesAccess(grantInSettings)
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_OK, null)
    }

    /** Opens the picker for [intent], taps the photos at [positions]; the picker and what it started. */
    private fun pick(intent: Intent, vararg positions: Int): Pair<ImagePickActivity, Intent?> {
        val picker = Robolectric.buildActivity(ImagePickActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_image_pick)
        // Each position needs a view holder after setup, or !! throws.
        for (p in positions) list.findViewHolderForAdapterPosition(p)!!.itemView.performClick()
        // nextStartedActivity is null when the taps started nothing.
        return picker to shadowOf(picker).nextStartedActivity
    }

    @Test
    fun featurePageLeadsThroughAccessAndPickerToItsEffectScreen() {
        val page = page(13)
        assertEquals("人像特效", page.findViewById<TextView>(R.id.functional_display_title).text.toString())
        val animation = page.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // Polls up to 50 times with pass(100) until the composition is loaded.
        repeat(50) { if (animation.composition == null) pass(100) }   // loaded off the main thread
        assertNotNull(animation.composition)
        animation.onVisibilityAggregated(true)   // the host shows the window (Robolectric leaves it hidden)
        assertTrue(animation.isAnimating)
        // Once 500 ms have passed, the animation must have moved on from its start.
        pass(500)
        assertTrue(animation.progress > 0f)

        useNow(page, grantInSettings = true)
        // With the settings start popped in useNow, the next start is the picker.
        val toPicker = shadowOf(page).nextStartedActivity
        assertEquals(ImagePickActivity::class.java.name, toPicker.component?.className)
        assertEquals(13, toPicker.getIntExtra("type", 0))

        // Position 0 is the newer photo, although it is the second row.
        val (picker, next) = pick(toPicker, 0)
        assertEquals(CartoonPictureActivity::class.java.name, next?.component?.className)
        assertEquals(13, next?.getIntExtra("type", 0))
        assertEquals(newer, next?.getStringExtra("imageUri"))   // newest first
        assertTrue(picker.isFinishing)
    }

    @Test
    fun pickerOpensOnlyWithAllFilesAccess() {
        val denied = page(2)
        useNow(denied, grantInSettings = false)
        assertEquals("无法使用文件权限", ShadowToast.getTextOfLatestToast())
        // With access still denied, nothing is started after the settings page.
        assertNull(shadowOf(denied).nextStartedActivity)

        allFilesAccess(true)
        val granted = page(2)
        // With access already granted, the tap goes straight to the picker without a dialog.
        granted.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        assertEquals(ImagePickActivity::class.java.name, shadowOf(granted).nextStartedActivity?.component?.className)
    }

    @Test
    fun pickerRoutesEachTypeToItsScreen() {
        val routes = listOf(1 to CartoonResultActivity::class.java, 8 to ImageComposeActivity::class.java,
            4 to PictureAgeActivity::class.java)
        for ((type, screen) in routes) {
            // Position 1 is the older photo in newest-first order.
            val (_, next) = pick(Intent(app, ImagePickActivity::class.java).putExtra("type", type), 1)
            assertEquals(screen.name, next?.component?.className)
            // Type 1's screen reads the type from contentType, the others from type.
            assertEquals(type, next?.getIntExtra(if (type == 1) "contentType" else "type", 0))
            assertEquals(older, next?.getStringExtra("imageUri"))
        }
        // the face merge takes two photos
        val (picker, early) = pick(Intent(app, ImagePickActivity::class.java).putExtra("type", 7), 0)
        // One photo is not enough, so nothing has started yet.
        assertNull(early)
        assertEquals("请再选择一张照片", picker.findViewById<TextView>(R.id.tv_image_pick_tip).text.toString())
        picker.findViewById<RecyclerView>(R.id.rv_image_pick).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val merge = shadowOf(picker).nextStartedActivity
        assertEquals(PictureAgeActivity::class.java.name, merge.component?.className)
        // The first pick (newer, position 0) goes into imageUri and the second (older) into
        // imageUri_one.
        assertEquals(newer to older, merge.getStringExtra("imageUri") to merge.getStringExtra("imageUri_one"))
    }
}
