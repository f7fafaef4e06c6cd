/*
 * Exercises the wardrobe tab of HomeActivity, its photo picker and its add form on Robolectric. A
 * content provider under the media authority supplies gallery rows, and AppOpsManager decides
 * all-files access. Each test seeds WardrobeStore, opens the screens as a user would, and checks
 * both the adapters on screen and what WardrobeStore kept. RxJava's computation clock is tied to
 * the main looper, so idle(ms) can pass the two-second click window. A sub-category is identified
 * by its id together with its category type, and the tests check that photos never cross between
 * categories that share an id.
 */
package app.wardrobe.ui

import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.main.ui.activity.ContentItem
import com.app.main.ui.activity.ImagePickerActivity
import com.app.main.ui.activity.WardrobeAddActivity
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.zz.callshow.fireglare.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.Scheduler
import rx.plugins.RxJavaHooks
import testutil.AppTest
import java.io.File
import java.time.Duration

class WardrobeFragmentTest : AppTest() {
    /** The device's photos (a trimmed media store). */
    class Gallery : ContentProvider() {
        /**
         * Shared across tests and set before a picker queries; ImagePickerActivityTest reads the
         * same provider.
         */
        companion object { var paths = listOf<String>() }
        override fun onCreate() = true
        /**
         * Ignores projection, selection and order and returns every path in list order, with ids
         * from 1, so any query sees the whole list.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "_data")).apply { paths.forEachIndexed { i, f -> addRow(arrayOf<Any>(i + 1L, f)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** The 2-s click window (ClickBinder) runs on the main looper's clock, which the test moves. */
    @Before fun setUp() {
        RxJavaHooks.setOnComputationScheduler { s ->
            object : Scheduler() { override fun createWorker() = s.createWorker(); override fun now() = SystemClock.uptimeMillis() } }
        // Registers Gallery under the media authority, which MediaStore URIs use, so the picker's
        // queries reach it.
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        // Each test starts without all-files access and grants it itself when needed.
        allFilesAccess(false)
    }
    @After fun realClock() = RxJavaHooks.reset()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Advances the looper clock by ms, 50 by default, and runs whatever falls due; 2100 passes the
     * click window.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * MODE_ERRORED denies the app op and MODE_ALLOWED grants it, for this app's uid and package.
     */
    private fun allFilesAccess(granted: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
        if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    /**
     * Writes a one-byte file in the cache so the returned path exists on disk.
     */
    private fun photo(name: String) = File(app.cacheDir, "$name.jpg").apply { writeBytes(byteArrayOf(1)) }.path
    /**
     * Builds a sub-category group with id sub in category type; its children get ids 0, 1, 2 in
     * path order, the path as the third argument and sub as the last.
     */
    private fun group(sub: Int, type: Int, vararg paths: String) = ContentItem(sub, "", "", type).apply {
        children = ArrayList(paths.mapIndexed { i, p -> ContentItem(i, "", p, type, sub) })
    }

    /** Home screen, then the wardrobe tab, as the user opens it. */
    private fun wardrobeTab(): Triple<ActivityController<HomeActivity>, HomeActivity, View> {
        // Clicking ll_four is how the user reaches the wardrobe tab; idle lets the tab switch and
        // its first load run.
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        c.get().findViewById<View>(R.id.ll_four).performClick(); idle()
        return Triple(c, c.get(), c.get().supportFragmentManager.fragments.single { it is WardrobeFragment }.requireView())
    }
    private fun left(page: View) = page.findViewById<RecyclerView>(R.id.recycler_wardrobe_left)
    private fun titles(page: View) = (left(page).adapter as SubCategoryAdapter).data.map { it.title }
    /**
     * Read afresh on each call, so assertions always see the grid currently in ll_wardrobe_group.
     */
    private fun grid(page: View) = page.findViewById<LinearLayout>(R.id.ll_wardrobe_group).getChildAt(0) as RecyclerView
    private fun shown(page: View) = (grid(page).adapter as WardrobePhotoAdapter).data.map { it.icon }
    /**
     * Returns a row's view, scrolling to it first when the RecyclerView has not laid it out; the
     * second lookup throws if the position still has no holder.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.findViewHolderForAdapterPosition(pos)?.let { return it.itemView }
        rv.scrollToPosition(pos); idle()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }
    /**
     * single requires exactly one stored group to match both id and type, the pair the limit and
     * delete tests depend on.
     */
    private fun stored(sub: Int, type: Int) = WardrobeStore.getWardrobe().single { it.id == sub && it.type == type }.children

    /** The activity of [cls] the app started last (the host starts it), or null. */
    private fun started(cls: Class<*>): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        .lastOrNull { it.component?.className == cls.name }

    /**
     * Each category tab's frame paired with its selection marker; index i lines up with sizes[i]
     * below.
     */
    private val tabs = listOf(
        R.id.fl_wardrobe_shangyi to R.id.iv_wardrobe_shangyi, R.id.fl_wardrobe_xiazhuang to R.id.iv_wardrobe_xiazhuang,
        R.id.fl_wardrobe_taozhuang to R.id.iv_wardrobe_taozhuang, R.id.fl_wardrobe_waitao to R.id.iv_wardrobe_waitao,
        R.id.fl_wardrobe_peishi to R.id.iv_wardrobe_peishi, R.id.fl_wardrobe_xiezi to R.id.iv_wardrobe_xiezi)

    @Test
    fun categoriesShowTheirSubCategoriesAllShowsTheWholeCategoryAndTheSelectedOneIsMarked() {
        // Category 0 holds sub-categories 1 and 3, and category 1 holds sub-category 2. All in
        // category 0 therefore shows a, b, then d.
        WardrobeStore.saveWardrobe(listOf(group(1, 0, "a", "b"), group(3, 0, "d"), group(2, 1, "c")))
        val (_, _, page) = wardrobeTab()
        assertEquals(listOf("全部", "短袖", "长袖", "卫衣", "毛衣", "秋衣", "其他"), titles(page))
        assertEquals(listOf("a", "b", "d"), shown(page))
        row(left(page), 2).performClick(); idle()                       // 长袖
        assertEquals(listOf("a", "b"), shown(page))
        // topView marks the selected row: after the click it shows on row 2 and not on All.
        assertEquals(View.VISIBLE, row(left(page), 2).findViewById<View>(R.id.topView).visibility)
        assertEquals(View.GONE, row(left(page), 0).findViewById<View>(R.id.topView).visibility)

        // Expected number of sub-category titles for tabs 0 to 5, All included.
        val sizes = listOf(7, 6, 5, 4, 6, 6)
        // Going through the tabs in reverse starts with a change away from tab 0 and ends on tab
        // 0, so every click switches category.
        for ((i, tab) in tabs.withIndex().reversed()) {
            page.findViewById<View>(tab.first).performClick(); idle()
            // Only the clicked tab's marker is visible.
            assertEquals(tabs.map { it == tab }, tabs.map { page.findViewById<View>(it.second).visibility == View.VISIBLE })
            assertEquals(sizes[i], titles(page).size)
            assertEquals("全部", titles(page)[0])
            // Each category switch resets the selection to All.
            assertEquals(View.VISIBLE, row(left(page), 0).findViewById<View>(R.id.topView).visibility)
            // Only categories 0 and 1 hold photos: tab 1 shows c, tab 0 shows all of category 0
            // again, and the others are empty.
            assertEquals(if (i == 1) listOf("c") else if (i == 0) listOf("a", "b", "d") else emptyList<String>(), shown(page))
        }
    }

    @Test
    fun replacedGridsNoLongerObserveTheSharedAdapter() {
        val (home, _, page) = wardrobeTab()
        page.findViewById<View>(R.id.fl_wardrobe_xiazhuang).performClick(); idle()   // a category
        row(left(page), 1).performClick(); idle()                                    // a sub-category
        home.pause().resume(); idle()
        val adapter = grid(page).adapter!!
        grid(page).adapter = null                                 // the list shown lets go too: no list observes it
        // A RecyclerView registers itself as an observer while it holds an adapter, so this fails
        // if any grid dropped earlier still holds the one that was shown.
        assertFalse(adapter.hasObservers())
    }

    @Test
    fun photosPickedFromTheGalleryAreSavedToTheChosenSubCategoryAndShownInItsGrid() {
        // Three photos on disk and in the gallery, g0 to g2.
        Gallery.paths = (0..2).map { photo("g$it") }
        val (home, homeActivity, page) = wardrobeTab()
        page.findViewById<View>(R.id.tv_wardrobe_right_add).performClick(); idle()
        // no all-files access yet: the explanation, then the system's settings page, where the user grants it
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_lose_permissions_sure).performClick(); idle()
        // Access is requested through the system settings page, started for a result.
        val settings = shadowOf(homeActivity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        // Granting before the result arrives means the check on return sees access allowed and
        // goes on to the picker.
        allFilesAccess(true)
        shadowOf(homeActivity).receiveResult(settings.intent, Activity.RESULT_OK, null); idle()

        // The picker is built from the intent the home screen started, so it gets the same extras.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, started(ImagePickerActivity::class.java)).setup().get()
        val photos = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        for (i in 1..3) row(photos, i).performClick()                  // newest first, after the camera cell
        val strip = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        // The strip keeps pick order: rows 1 to 3 are g2, g1 and g0, which is the gallery list
        // reversed.
        assertEquals(Gallery.paths.reversed(), (strip.adapter as SelectedImageAdapter).data)
        // Removing the strip's first entry, g2, must also uncheck its grid item and lower the
        // count to 2.
        row(strip, 0).findViewById<View>(R.id.iv_selected_delete).performClick(); idle()
        assertEquals(listOf(Gallery.paths[1], Gallery.paths[0]), (strip.adapter as SelectedImageAdapter).data)
        assertFalse((photos.adapter as WardrobeAdapter).data[1].isChecked)
        assertEquals("2", picker.findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString())
        // idle(1300) lets delayed work after the tap run before the picker is checked.
        picker.findViewById<View>(R.id.choose_picture_complete).performClick(); idle(1300)
        assertTrue(picker.isFinishing)

        val add = Robolectric.buildActivity(WardrobeAddActivity::class.java, started(WardrobeAddActivity::class.java)).setup().get()
        // The form counts the two photos it was handed.
        assertEquals("2", add.findViewById<TextView>(R.id.tv_wardrobe_add_number).text.toString())
        val save = add.findViewById<View>(R.id.tv_wardrobe_add_save)
        // Save stays disabled until a sub-category is chosen.
        assertFalse(save.isEnabled)
        row(add.findViewById(R.id.recycler_wardrobe_add), 2).findViewById<View>(R.id.tvTitle).performClick(); idle()  // 上装 / 长袖
        assertTrue(save.isEnabled)
        save.performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(add.isFinishing)
        // Both photos land in sub-category 1 of category 0, in the order the picker passed them.
        assertEquals(listOf(Gallery.paths[1], Gallery.paths[0]), stored(1, 0).map { it.icon })

        home.pause().resume(); idle()                                  // back on the wardrobe tab
        assertEquals(listOf(Gallery.paths[1], Gallery.paths[0]), shown(page))
    }

    @Test
    fun pickerTakesAtMostFiftyPhotos() {
        // 51 photos, one over the picker's limit.
        Gallery.paths = (0..50).map { photo("p$it") }
        allFilesAccess(true)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        val photos = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        // Rows 1 to 51 pick every photo, skipping the camera cell at row 0.
        for (i in 1..51) row(photos, i).performClick()
        val done = picker.findViewById<View>(R.id.choose_picture_complete)
        done.performClick(); idle(1300)
        // The limit toast appears and no form is started.
        assertEquals("图片不能超过50张", ShadowToast.getTextOfLatestToast())
        assertNull(started(WardrobeAddActivity::class.java))
        // The 2100 ms wait lets the next tap on done pass the two-second click window.
        row(photos, 1).performClick(); idle(2100)                       // unpick one
        done.performClick(); idle(1300)
        // With 50 picked, the form starts and receives all 50 paths in imageUriList.
        assertEquals(50, started(WardrobeAddActivity::class.java)!!.getStringArrayListExtra("imageUriList")!!.size)
    }

    /** Saves [paths] to 上装 / 长袖 and confirms; whether the screen closed. */
    private fun saveTo长袖(paths: List<String>): Boolean {
        // Starts the form directly with the paths in imageUriList, as the picker does.
        val add = Robolectric.buildActivity(WardrobeAddActivity::class.java,
            Intent(app, WardrobeAddActivity::class.java).putStringArrayListExtra("imageUriList", ArrayList(paths))).setup().get()
        // Row 2 is the 上装 / 长袖 sub-category, as in the gallery test.
        row(add.findViewById(R.id.recycler_wardrobe_add), 2).findViewById<View>(R.id.tvTitle).performClick(); idle()
        add.findViewById<View>(R.id.tv_wardrobe_add_save).performClick(); idle()
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        idle()
        // When the limit refuses the save, no confirm dialog is showing, the click is skipped, and
        // the screen stays open; callers use false as the refusal signal.
        return add.isFinishing
    }

    @Test
    fun aSubCategoryHoldsAtMostFiftyPhotosAndOtherCategoriesAreLeftAlone() {
        val other = (0 until 50).map { "o$it" }.toTypedArray()
        // Category 1 also has a sub-category 1, with 50 photos; it must not count against category
        // 0's limit.
        WardrobeStore.saveWardrobe(listOf(group(1, 0, *Array(48) { "k$it" }), group(1, 1, *other)))
        assertFalse(saveTo长袖(listOf("n1", "n2", "n3")))               // 48 + 3
        assertEquals("每个分类最多可添加50件衣服", ShadowToast.getTextOfLatestToast())
        // A refused save adds nothing: all of the photos or none.
        assertEquals(48, stored(1, 0).size)
        assertTrue(saveTo长袖(listOf("n1", "n2")))                      // 48 + 2
        // The k photos have ids 0 to 47, so 50 distinct ids means the appended photos got ids that
        // do not collide.
        assertEquals(50, stored(1, 0).map { it.id }.toSet().size)
        assertEquals(listOf("n1", "n2"), stored(1, 0).takeLast(2).map { it.icon })
        // The full group in category 1 is left untouched.
        assertEquals(other.toList(), stored(1, 1).map { it.icon })
        // Clearing toasts means the next assertion can only see a toast raised by this save.
        ShadowToast.reset()
        assertFalse(saveTo长袖(listOf("n3")))                           // full
        assertEquals("每个分类最多可添加50件衣服", ShadowToast.getTextOfLatestToast())
        assertEquals(50, stored(1, 0).size)
    }

    @Test
    fun tappedPhotoIsDeletedFromItsOwnCategoryOnly() {
        // the same sub-category id and photo id in 下装, stored after 上装's group
        WardrobeStore.saveWardrobe(listOf(group(1, 0, "a", "b"), group(1, 1, "c")))
        val (_, _, page) = wardrobeTab()
        // Tapping saasStrArray on the first row opens the delete dialog for photo a.
        row(grid(page), 0).findViewById<View>(R.id.saasStrArray).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog() as DeleteWardrobeDialog
        // Cancel closes the dialog without deleting.
        dialog.findViewById<View>(R.id.tv_delete_wardrobe_cancel).performClick(); idle()
        assertEquals(listOf("a", "b"), shown(page))
        // The same dialog instance shows again on the second tap.
        row(grid(page), 0).findViewById<View>(R.id.saasStrArray).performClick(); idle()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_delete_wardrobe_delete).performClick(); idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("b"), shown(page))
        // Only category 0's photo a goes, although category 1 stores a group with the same sub id
        // and a photo with the same id 0.
        assertEquals(listOf("b"), stored(1, 0).map { it.icon })
        assertEquals(listOf("c"), stored(1, 1).map { it.icon })
        // Switching to category 1 shows c still there.
        page.findViewById<View>(R.id.fl_wardrobe_xiazhuang).performClick(); idle()
        assertEquals(listOf("c"), shown(page))
    }
}
