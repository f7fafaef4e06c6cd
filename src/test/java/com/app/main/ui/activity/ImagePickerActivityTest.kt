/*
 * Checks that ImagePickerActivity's picks survive reloads, and that its progress dialog goes after
 * a single dismiss. Photos come from the Gallery provider declared in WardrobeFragmentTest, listed
 * newest first after the camera cell at row 0.
 */
package com.app.main.ui.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.wardrobe.ui.WardrobeFragmentTest.Gallery
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.AppTest
import java.io.File

/** The photo picker (job 16) over a media store of two photos. */
class ImagePickerActivityTest : AppTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun RecyclerView.row(pos: Int) = findViewHolderForAdapterPosition(pos)!!.itemView

    @Test
    fun picksOutliveAReloadAndAPhotoGoneFromDiskCanBeUnpicked() {
        val files = listOf("a", "b").map { File(RuntimeEnvironment.getApplication().cacheDir, "$it.jpg").apply { writeBytes(byteArrayOf(1)) } }
        Gallery.paths = files.map { it.path }
        // Paths are set before the provider is registered, so the first query already returns both
        // photos.
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        val c = Robolectric.buildActivity(ImagePickerActivity::class.java).setup()
        val grid = c.get().findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val count = c.get().findViewById<TextView>(R.id.choose_picture_selected_quantity)
        grid.row(1).performClick(); grid.row(2).performClick(); idle()    // b, a
        c.pause().stop().restart().start().resume(); idle()               // back from the camera: photos read again
        grid.row(1).performClick(); idle()                                // b unpicked
        // One pick survives the reload, so only a is still counted.
        assertEquals("1", count.text.toString())
        // Deleting a's file before the next reload checks that a pick whose file is gone can still
        // be removed from the strip.
        files[0].delete()
        c.pause().stop().restart().start().resume(); idle()
        c.get().findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).row(0)
            .findViewById<View>(R.id.iv_selected_delete).performClick(); idle()
        assertEquals("0", count.text.toString())
    }

    @Test
    fun progressDialogShownTwiceAndDismissedAtOnceGoes() {
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        // Two shows followed by one dismiss must leave no fragment under the progress tag once the
        // looper has run.
        picker.showProgressDialog(2131689597); picker.showProgressDialog(2131689597)
        picker.dismissProgressDialog(); idle()
        assertNull(picker.supportFragmentManager.findFragmentByTag("progress"))
    }
}
