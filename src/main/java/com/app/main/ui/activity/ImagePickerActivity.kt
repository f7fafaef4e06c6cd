/*
 * Lists the device's images from MediaStore in a four-column grid, lets the user tick images into
 * a horizontal strip of chosen paths, and hands those paths to WardrobeAddActivity. initViews sets
 * up both RecyclerViews and the click bindings and calls reloadImages, while initListeners creates
 * the grid adapter and its child-click handler; onRestart reloads the grid when the activity comes
 * back to the foreground. queryImages refills imageItems in place, and selectedPaths is the state
 * shared by the grid click handler, the strip's DeleteCallback and CompleteClickListener. The
 * camera tile in the grid goes through a permission flow before it starts CameraActivity.
 */
package com.app.main.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppHelpers
import app.click.ClickBinder
import app.wardrobe.ui.SelectedImageAdapter
import app.wardrobe.ui.MissingPermissionDialog
import app.wardrobe.ui.WardrobeAdapter as ImageAdapter
import app.wardrobe.ui.WardrobeItem as ImageItem
import com.base.common.utils.SpUtils
import com.base.common.utils.StatusBar
import com.base.common.utils.ToastUtils
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.telderix.app.ui.base.BaseActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.widget.common.dialog.PermissionDialog
import com.zz.callshow.fireglare.R
import io.reactivex.functions.Consumer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ImagePickerActivity : BaseActivity() {
    /**
     * Created in initListeners and null before that, so most uses go through a null-safe call.
     */
    private var imageAdapter: ImageAdapter? = null
    private var selectedAdapter = SelectedImageAdapter()
    /**
     * Filled in place by queryImages; index 0 always holds the header item, so image items start
     * at index 1.
     */
    private val imageItems: MutableList<ImageItem> = ArrayList()
    /**
     * Chosen paths in the order they were ticked. queryImages never clears this list, so a
     * selection survives reloads and is restored by path.
     */
    private val selectedPaths = arrayListOf<String>()
    private var permissionDialog: MissingPermissionDialog? = null

    override fun getLayoutId() = R.layout.activity_image_picker

    /**
     * After the user returns from another screen such as CameraActivity, the grid is rebuilt so
     * newly added images appear, with earlier ticks kept.
     */
    override fun onRestart() {
        super.onRestart()
        reloadImages()
    }

    private val permissions = arrayOf(Manifest.permission.CAMERA)

    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        // If the camera permission is already granted, the camera opens at once with no dialogs.
        if (AppHelpers.checkPermissions(permissions, this)) {
            openCamera()
        } else {
            // Once the explanation dialog has been confirmed, the flag is set and it is not shown
            // again. After that a refusal only opens the permission-denied dialog.
            if (SpUtils.getBoolean("isHomeFragmentReqPer2")) {
                if (AppHelpers.checkPermissions(permissions, this)) {
                    openCamera()
                } else {
                    showPermissionDeniedDialog()
                }
            } else {
                val explanationDialog = PermissionDialog(this, 2)
                explanationDialog.setOnConfirm(object : PermissionDialog.OnConfirmListener {
                    override fun onConfirm() {
                        SpUtils.putBoolean("isHomeFragmentReqPer2", true)
                        // requestEach emits one Permission result per requested name, and only
                        // CAMERA is requested, so accept runs once for each request.
                        RxPermissions(this@ImagePickerActivity).requestEach(
                            *permissions
                        ).subscribe(object : Consumer<Permission> {
                            override fun accept(result: Permission) {
                                if (result.granted) {
                                    openCamera()
                                } else {
                                    if (result.shouldShowRequestPermissionRationale) {
                                        showPermissionDeniedDialog()
                                    } else {
                                        showPermissionDeniedDialog()
                                    }
                                }
                            }
                        })
                    }
                })
                explanationDialog.show()
            }
        }
    }

    private fun showPermissionDeniedDialog() {
        // Each call builds a new dialog, and the field holds only the most recent one.
        permissionDialog = MissingPermissionDialog(this, 1)
        permissionDialog!!.show()
    }

    private fun openCamera() {
        val startCamera = Intent(this, CameraActivity::class.java)
        startCamera.putExtra("isTake", true)
        startActivity(startCamera)
    }

    override fun initListeners() {
        imageAdapter = ImageAdapter(this, imageItems)
        imageAdapter?.setGridSpanSizeLookup(GridSpanLookup)
        imageAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as ImageItem
            when (view.id) {
                R.id.item_image_picker_select -> {
                    // Ticking appends the path to the end of selectedPaths and unticking removes
                    // it, so the strip keeps the order in which images were chosen.
                    item.isSelected = !item.isSelected
                    if (item.isSelected) {
                        selectedPaths.add(item.path)
                    } else {
                        selectedPaths.remove(item.path)
                    }
                    // Only the tapped cell is redrawn, which is enough because no other grid item
                    // changes.
                    imageAdapter?.notifyItemChanged(position)
                    selectedAdapter.setList(selectedPaths)
                    val tvDone = findViewById<TextView>(R.id.choose_picture_complete)
                    // The strip scrolls to its newest entry: with 3 paths chosen it scrolls to
                    // index 2. The done button is enabled only while at least one path is chosen.
                    if (selectedPaths.size > 0) {
                        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(
                            selectedPaths.size - 1
                        )
                        tvDone.isEnabled = true
                    } else
                        tvDone.isEnabled = false

                    findViewById<View>(R.id.choose_picture_selected_quantity).apply {
                        this as TextView
                        text = selectedPaths.size.toString()
                    }
                }
                // The camera tile does not change the selection; it only starts the permission
                // flow.
                R.id.item_image_picker_camera -> requestCameraPermission()
            }
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = imageAdapter
    }

    @SuppressLint("CheckResult")
    private fun reloadImages() {
        // The list that queryImages returns is not used here; the grid is refreshed from
        // imageItems, which queryImages has just rebuilt.
        queryImages(this)
        imageAdapter?.setList(imageItems)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rl = findViewById<RelativeLayout>(R.id.choose_picture_rl)
        StatusBar.instance.apply {
            setup(this@ImagePickerActivity, rl)
            attach(this@ImagePickerActivity)
        }

        val flBanner = findViewById<FrameLayout>(R.id.fl_a_container)
        AppHelpers.loadAd(this@ImagePickerActivity, flBanner)

        intent.apply {
            getStringExtra("again")
        }
        // The 4 columns match the full-row span of 4 that GridSpanLookup returns.
        val gridLayoutManager = GridLayoutManager(this, 4).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = gridLayoutManager
        // With the animator removed, cells that are changed or redrawn update without any item
        // animation.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager = LinearLayoutManager(this)
            .apply { orientation = LinearLayoutManager.HORIZONTAL }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = selectedAdapter
        // reloadImages runs here, but it only reaches the grid if initListeners has already
        // created imageAdapter. Otherwise setList is skipped through the null-safe call.
        reloadImages()
        ClickBinder.instance.apply {
            bind(findViewById(R.id.choose_picture_close), object : ClickBinder.OnPickListener {
                override fun onEventClick() {
                    finish()
                }
            })
            // Tapping the done button runs the size check and the hand-off in
            // CompleteClickListener.
            bind(findViewById(R.id.choose_picture_complete), CompleteClickListener())
        }

        // Removing an entry from the strip goes back through DeleteCallback, which also clears the
        // tick in the grid.
        selectedAdapter.setOnDeleteListener(DeleteCallback())
    }

    // Items of view type 2 take a whole row of the four-column grid
    private object GridSpanLookup : GridSpanSizeLookup {
        /**
         * Image items (type 1) and every other type, including the type 4 header, take one of the
         * four columns.
         */
        override fun getSpanSize(gridLayoutManager: GridLayoutManager, type: Int, position: Int): Int {
            return when (type) {
                2 -> {
                    4
                }
                1 -> {
                    1
                }
                else -> {
                    1
                }
            }
        }
    }

    @SuppressLint("Recycle")
    private fun queryImages(context: Context): List<String>? {
        // Each reload rebuilds the list from scratch, keeping the selection of paths still chosen,
        // and the header item of type 4 is always at index 0, so image positions are offset by one.
        imageItems.clear()
        imageItems.add(ImageItem(4))
        val result: MutableList<String> = ArrayList()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // A null projection returns all columns, and with a null sort order the rows come in the
        // provider's default order.
        val cursor = contentResolver.query(imageUri, null, null, null, null)
        return if (null != cursor && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(
                    cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media.DATA
                    )
                )
                // The extension is the text after the last dot, so "/DCIM/IMG.JPG" gives "JPG",
                // which matches as "jpg". A path with no dot gives index 0, so the whole path is
                // compared and the image is skipped.
                val extensionStart = path.lastIndexOf(".") + 1
                val extensionEnd = path.length
                val fileExtension = path.substring(extensionStart, extensionEnd)
                val lowerCase = fileExtension.lowercase()
                // Only jpg, jpeg, png and bmp files whose file still exists on disk are kept, so
                // rows that point to deleted files are dropped.
                if ((lowerCase == "jpg" || lowerCase == "png" || lowerCase == "jpeg" || lowerCase == "bmp") && File(
                        path
                    ).exists()
                ) {
                    result.add(path)
                }
            }
            cursor.close()
            // Reversing puts the last rows of the cursor first, right after the header.
            for (imagePath in result.reversed()) {
                // An image is shown as ticked if its path is still in selectedPaths.
                imageItems.add(ImageItem(imagePath, 1).apply { isSelected = imagePath in selectedPaths })
            }
            result
        } else {
            // For a null or empty cursor, imageItems holds only the header and null is returned.
            cursor?.close()
            null
        }
    }

    private inner class DeleteCallback : SelectedImageAdapter.OnDeleteListener {
        override fun delete(position: Int) {
            AppHelpers.runOnMain(this@ImagePickerActivity) {
                // The match is by path, and the last one is taken. No list item has the selected
                // path after a reload dropped that file; then only the path is removed.
                val imageItem = imageItems.lastOrNull {
                    it.path == selectedPaths[position]
                }
                imageItem?.isSelected = false
                // The whole grid is redrawn because the matched item's position is not known here.
                imageAdapter!!.notifyDataSetChanged()
                // The path is removed only after the lookup above, which reads
                // selectedPaths[position].
                selectedPaths.removeAt(position)
                selectedAdapter.setList(selectedPaths)
                // The button and the counter are updated the same way as in the grid click
                // handler, so both paths leave the same UI state.
                findViewById<TextView>(R.id.choose_picture_complete).isEnabled = selectedPaths.size > 0
                findViewById<View>(R.id.choose_picture_selected_quantity).apply {
                    this as TextView
                    text = selectedPaths.size.toString()
                }
            }
        }
    }

    private inner class CompleteClickListener : ClickBinder.OnPickListener {
        override fun onEventClick() {
            // With 51 or more paths chosen, only the toast is shown and nothing is handed on.
            if (selectedPaths.size > 50) {
                ToastUtils.showToast("图片不能超过50张")
                return
            }
            // The loading dialog and the hand-off run inside the callback passed to
            // AppHelpers.showInterstitial.
            AppHelpers.showInterstitial(this@ImagePickerActivity) {
                showProgressDialog(R.string.loading_text)
                GlobalScope.launch(Dispatchers.Main) {
                    // The progress dialog stays up for 1200 ms before the next screen starts.
                    delay(1200)
                    dismissProgressDialog()
                    val intent = Intent(this@ImagePickerActivity, WardrobeAddActivity::class.java)
                    // The chosen paths go to WardrobeAddActivity under the key "imageUriList", and
                    // finish then removes this picker from the back stack.
                    intent.putStringArrayListExtra("imageUriList", selectedPaths)
                    startActivity(intent)
                    finish()
                }
            }
        }

    }
}
