/*
 * Shows the gallery's images in a three-column grid and turns one tap, or two for type 7, into the
 * launch of an effect screen. initViews reads the type, loads every image path through queryImages
 * into the adapter, and routes each tap to onPicked. onPicked collects paths in picked, chooses
 * the target activity by type, passes the paths as extras and finishes this screen.
 */
package com.melvavex.vnxmkd.trusijd.kfjisj.camera

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telderix.app.ui.activity.cartoon.CartoonPictureActivity
import com.telderix.app.ui.activity.cartoon.CartoonResultActivity
import com.telderix.app.ui.activity.cartoon.ImageComposeActivity
import com.telderix.app.ui.activity.cartoon.PictureAgeActivity
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import java.io.File

/**
 * Picks a photo from the gallery (two for type 7, the face merge) and opens the effect screen
 * that serves the "type" passed in: 1 cartoon face, 13 portrait styles, 8 hairstyles, every other
 * type the single-photo effect screen.
 */
class ImagePickActivity : BaseActivity() {
    /**
     * Defaults to 1 when the intent carries no "type" extra; it is read once in initViews, before
     * any tap can reach onPicked.
     */
    private var type = 1
    /**
     * Paths tapped so far, in tap order. A second tap on the same image is added again, so type 7
     * then sends one path as both images.
     */
    private val picked = ArrayList<String>()

    override fun getLayoutId() = R.layout.activity_image_pick

    override fun initViews(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 1)
        // queryImages runs once, while the adapter is built, so the grid is not refreshed while
        // this screen stays open.
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_pick, queryImages()) {
            override fun convert(holder: BaseViewHolder, item: String) {
                Glide.with(this@ImagePickActivity).load(item).placeholder(R.mipmap.ic_placeholder)
                    .into(holder.getView<ImageView>(R.id.iv_image_pick))
            }
        }
        // getItem maps the tapped position back to its path string.
        adapter.setOnItemClickListener { _, _, position -> onPicked(adapter.getItem(position)) }
        val list = findViewById<RecyclerView>(R.id.rv_image_pick)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_image_pick_back).setOnClickListener { finish() }
    }

    // Image files of the gallery, newest first
    private fun queryImages(): MutableList<String> {
        val paths = ArrayList<String>()
        // The null projection, selection and sort order fetch every column of every image row in
        // the provider's default order; a null cursor leaves the list empty.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Rows whose DATA is null or whose file no longer exists are dropped. Inserting
                // each kept path at index 0 reverses the cursor order, so rows read last come
                // first.
                if (path != null && File(path).exists()) paths.add(0, path)
            }
        }
        return paths
    }

    private fun onPicked(path: String) {
        picked.add(path)
        // For type 7 the first tap only changes the tip text; the second tap falls through with
        // picked[0] and picked[1] both set.
        if (type == 7 && picked.size < 2) {
            findViewById<TextView>(R.id.tv_image_pick_tip).text = "请再选择一张照片"
            return
        }
        // Example: type 8 opens ImageComposeActivity, while types 7, 2 or any other unlisted value
        // all go to PictureAgeActivity.
        val screen = when (type) {
            1 -> CartoonResultActivity::class.java
            13 -> CartoonPictureActivity::class.java
            8 -> ImageComposeActivity::class.java
            else -> PictureAgeActivity::class.java
        }
        val intent = Intent(this, screen)
        // The same type value goes out under both "type" and "contentType".
        intent.putExtra("type", type)
        intent.putExtra("contentType", type)
        intent.putExtra("imageUri", picked[0])
        if (type == 7) intent.putExtra("imageUri_one", picked[1])
        startActivity(intent)
        // Finishing removes the picker from the back stack, so going back from the effect screen
        // skips it.
        finish()
    }
}
