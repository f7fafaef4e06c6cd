/*
 * Drives the photo-effect activities under Robolectric. Each test writes a one-colour photo with
 * photo() and starts a screen with its path. It taps a style and calls settle() until no loading
 * dialog shows. It then taps save and checks the one JPEG in the app's Pictures folder by its size
 * and middle pixel. server() runs once for the class, and gallery and assertSaved share that
 * folder, so a test that saves twice must empty it in between.
 */
package com.telderix.app.ui.activity.cartoon

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import app.dialog.ErrorDialog
import app.dialog.LoadingDialog
import app.dialog.SuccessDialog
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.AppTest
import java.io.File
import kotlin.math.abs

/** A photo of one colour (a [w]x[h] JPEG) on the device, as the gallery holds it. */
internal fun photo(name: String, color: Int = Color.rgb(200, 120, 40), w: Int = 40, h: Int = 30): String {
    // Filling the bitmap with a single colour makes the pixel read back later depend only on that
    // colour and the effect, not on where in the image it is taken.
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // Written as name.jpg under filesDir, so two calls with the same name overwrite one file;
    // tests pass this path as the imageUri extra.
    val file = File(RuntimeEnvironment.getApplication().filesDir, "$name.jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    return file.absolutePath
}

/** Effect screens (jobs 20-23): a style from the stand-in server is made from the photo sent and saved to Pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectScreensTest : AppTest() {
    companion object {
        @BeforeClass @JvmStatic fun server() = standInServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The public Pictures directory plus a folder named after the package, where the screens'
     * saves are expected to land.
     */
    private val gallery get() =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.packageName)

    private inline fun <reified T : Activity> start(vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, T::class.java)
        // Values must be Int or String: an Int is put as an int extra, and anything else is cast
        // to String, which throws for other types.
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        // setup() takes the activity through create, start and resume before it is returned, so
        // views can be tapped at once.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * findViewById gives null for an id not in the layout, and the click then ends the test with a
     * NullPointerException.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /** Lets the effect requests run until the screens' loading dialogs close. */
    private fun settle() {
        // Checks up to 500 times with pass(100) between checks and returns as soon as no
        // LoadingDialog is showing, even if none was ever shown.
        repeat(500) { if (ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing }) return; pass(100) }
        fail("the effect request did not finish")
    }

    /** The one photo saved to the gallery: its size and the colour of its middle. */
    private fun assertSaved(r: Int, g: Int, b: Int) {
        // listFiles gives null when the folder does not exist; orEmpty turns that into zero files,
        // so a missing save fails the size check instead of throwing.
        val files = gallery.listFiles().orEmpty()
        assertEquals(1, files.size)
        val saved = BitmapFactory.decodeFile(files[0].path)
        // 40x30 is photo()'s default size, so the effect must keep the photo's dimensions.
        assertEquals(40 to 30, saved.width to saved.height)
        // (20, 15) is the middle of a 40x30 image.
        val p = saved.getPixel(20, 15)
        // Each channel may be off by at most 11, which leaves room for JPEG compression.
        assertTrue("saved ${Color.red(p)},${Color.green(p)},${Color.blue(p)}, expected $r,$g,$b",
            abs(Color.red(p) - r) < 12 && abs(Color.green(p) - g) < 12 && abs(Color.blue(p) - b) < 12)
    }

    /** The "saved" dialog (SaveSuccessDialog type 1): its button closes the screen. */
    private fun confirmSaved(screen: Activity) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("已成功保存至相册", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Clicking the confirm button must finish the activity.
        dialog.findViewById<View>(R.id.tv_rxrh_tip_sure).performClick()
        assertTrue(screen.isFinishing)
    }

    /** The media store: keeps the rows inserted. */
    class Media : ContentProvider() {
        /**
         * Collects every inserted row so a test can check what a screen registered with the media
         * store.
         */
        val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        /**
         * values!! throws if a screen inserts null values; the given uri is handed back unchanged
         * as the new row's uri.
         */
        override fun insert(uri: Uri, values: ContentValues?) = uri.also { rows += values!! }
        /**
         * Queries get no cursor; only inserts are recorded.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun aResultIsKeptForTheStyleItWasAskedForAndSavedAsJpeg() {   // jobs 21, 22
        // Registered under the authority media, so the screens' media-store inserts reach this
        // provider.
        val media = Robolectric.setupContentProvider(Media::class.java, "media")
        val face = start<CartoonResultActivity>("contentType" to 1, "imageUri" to photo("face"))
        val hair = start<ImageComposeActivity>("type" to 8, "imageUri" to photo("face"))
        // Each screen sends its first request; one settle waits for both.
        face.tap(R.id.rl_qtrmf); hair.tap(R.id.rl_picture_bbfx_liuchang); settle()
        // Thread.sleep moves the wall clock for real, unlike pass(), which the click window is
        // waited out with here.
        Thread.sleep(2100)   // past the 2-s click window
        // another style is asked for, and the first one chosen again before the answer comes
        face.tap(R.id.rl_qtgmf); face.tap(R.id.rl_qtrmf)
        hair.tap(R.id.rl_picture_bbfx_liuhai); hair.tap(R.id.rl_picture_bbfx_liuchang); settle()
        face.tap(R.id.tv_save)
        // Grey is the first style's result, so the request sent last decides what is saved even
        // though a request for another style was sent before it.
        assertSaved(135, 135, 135)   // "jpcartoon"
        // single() also requires that exactly one row was inserted.
        assertEquals("image/jpeg", media.rows.single().getAsString("mime_type"))
        // Emptied so the one-file check in assertSaved holds again for the second screen's save.
        gallery.deleteRecursively()
        hair.tap(R.id.tv_picture_bbfx_save)
        assertSaved(177, 157, 123)   // template "2"
    }

    @Test
    fun portraitStyleIsMadeFromThePhotoAndSaved() {   // job 20
        val screen = start<CartoonPictureActivity>("type" to 13, "imageUri" to photo("face"))
        screen.tap(R.id.rl_picture_rxtx_3dkt)
        settle()
        // The selection marker must be visible once the result has arrived.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.view_select_2).visibility)
        screen.tap(R.id.tv_picture_bbfx_save)
        assertSaved(120, 40, 200)   // "3d_cartoon": the stand-in swaps the colour channels
        confirmSaved(screen)
    }

    @Test
    fun cartoonFaceIsMadeFromThePhotoAndSaved() {   // job 21
        val screen = start<CartoonResultActivity>("contentType" to 1, "imageUri" to photo("face"))
        screen.tap(R.id.rl_qtrmf)
        settle()
        screen.tap(R.id.tv_save)
        assertSaved(135, 135, 135)   // "jpcartoon": grey
        // This screen confirms with SuccessDialog and its own button, not the dialog confirmSaved
        // checks; the cast fails if another dialog is the latest.
        val dialog = ShadowDialog.getLatestDialog() as SuccessDialog
        dialog.findViewById<View>(R.id.tv_successfully_saved_sure).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun hairstyleIsAppliedToThePhotoAndSaved() {   // job 22
        val screen = start<ImageComposeActivity>("type" to 8, "imageUri" to photo("face"))
        screen.tap(R.id.rl_picture_bbfx_liuchang)
        settle()
        screen.tap(R.id.tv_picture_bbfx_save)
        assertSaved(177, 157, 123)   // template "2": sepia
        confirmSaved(screen)
    }

    @Test
    fun chosenAgeChangesTheRequestAndIsSaved() {   // job 23
        val screen = start<PictureAgeActivity>("type" to 4, "imageUri" to photo("face"))
        // This screen sends its first request on start, without a tap.
        settle()   // first request: age 5
        val label = screen.findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        assertEquals("5岁的你", label.text.toString())
        label.performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Switches the picker to its older range; the loop below then clicks the child whose text
        // matches, and first() throws if none does.
        picker.findViewById<View>(R.id.tv_age_picker_old).performClick()
        val ages = picker.findViewById<android.view.ViewGroup>(R.id.ll_age_picker_ages)
        (0 until ages.childCount).map { ages.getChildAt(it) as TextView }.first { it.text == "60岁" }.performClick()
        assertEquals("60岁的你", label.text.toString())
        // The new age sends a new request, which must finish before saving.
        settle()
        screen.tap(R.id.tv_picture_lzpxf_save)
        assertSaved(131, 108, 86)   // aged 60: greyer and darker (age 5 would give 238, 164, 90)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun faceMergeSendsBothPhotos() {
        // This type reads a second photo from imageUri_one; a red and a blue photo make the blend
        // show in the middle pixel.
        val screen = start<PictureAgeActivity>("type" to 7, "imageUri" to photo("a", Color.rgb(240, 0, 0)),
            "imageUri_one" to photo("b", Color.rgb(0, 0, 240)))
        // This type hides the age selector.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_picture_lzpxf_age_select).visibility)
        settle()
        screen.tap(R.id.tv_picture_lzpxf_save)
        assertSaved(120, 0, 120)   // the stand-in blends the two photos
    }

    @Test
    fun failedRequestShowsTheErrorAndSavesNothing() {
        // A path never written, so every screen's request fails.
        val missing = File(app.filesDir, "gone.jpg").path
        val portrait = start<CartoonPictureActivity>("type" to 13, "imageUri" to missing)
        portrait.tap(R.id.rl_picture_rxtx_prs)
        settle()
        assertTrue(ShadowDialog.getLatestDialog().let { it is ErrorDialog && it.isShowing })
        // With no result, saving shows a toast instead of writing a file.
        portrait.tap(R.id.tv_picture_bbfx_save)
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())

        val hair = start<ImageComposeActivity>("type" to 8, "imageUri" to missing)
        // The hairstyle screen reports its failure by toast, not by a dialog.
        hair.tap(R.id.rl_picture_bbfx_liuhai)
        settle()
        assertEquals("合成失败", ShadowToast.getTextOfLatestToast())

        start<PictureAgeActivity>("type" to 2, "imageUri" to missing)
        settle()
        assertTrue(ShadowDialog.getLatestDialog().let { it is ErrorDialog && it.isShowing })
        // None of the three failed screens wrote to the gallery.
        assertEquals(0, gallery.listFiles().orEmpty().size)
    }
}
