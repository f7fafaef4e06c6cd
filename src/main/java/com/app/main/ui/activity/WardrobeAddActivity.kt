/*
 * Lets the user choose a clothing category for a batch of image URIs passed in the launching
 * intent, then saves the images into that category. initViews reads the URI list, fills a
 * three-column grid from createCategories and wires the back, close and save clicks. The adapter's
 * selection callback updates selectedWardrobe and enables or disables the save button. Saving
 * looks up the stored wardrobe with the same categoryId and groupId, appends one item per URI,
 * enforces the 50-item cap and stores the result only after a confirmation dialog. initListeners
 * shows the image count and a preview of the first image, using the list that initViews stored.
 */
package com.app.main.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.click.ClickBinder
import app.common.util.helper.MessageHelper
import app.common.util.helper.ImmersiveHelper
import app.wardrobe.ui.ItemSelectAdapter
import app.wardrobe.ui.WardrobeStore
import com.telderix.app.ui.base.BaseActivity
import com.widget.dialog.wardrobe.WardrobeDialogs
import com.zz.callshow.fireglare.R

class WardrobeAddActivity : BaseActivity() {
    /**
     * Null when there is no intent or the "imageUriList" extra is absent; in that case saving
     * appends nothing and no preview is shown.
     */
    private var imageUriList: ArrayList<String>? = null
    var adapter: ItemSelectAdapter? = null
    /**
     * Starts as a placeholder with -1 ids and is replaced each time the adapter reports a
     * selection.
     */
    private var selectedWardrobe: ContentItem = ContentItem(-1, "", "", -1, -1)

    // layout resource of this screen
    public override fun getLayoutId(): Int = R.layout.activity_wardrobe_add

    public override fun initViews(bundle: Bundle?) {
        ImmersiveHelper.setPadding(this, findViewById<View>(R.id.rl_wardrobe_add_top))
        ImmersiveHelper.setLightMode(this, true)
        imageUriList = if (intent != null) intent.getStringArrayListExtra("imageUriList") else null
        val recyclerView: RecyclerView = findViewById(R.id.recycler_wardrobe_add)
        recyclerView.layoutManager = GridLayoutManager(this@WardrobeAddActivity, 3)
        val itemSelectAdapter = ItemSelectAdapter(createCategories())
        adapter = itemSelectAdapter
        // A deselection also overwrites selectedWardrobe, but it disables the save button, so save
        // clicks cannot act on a deselected item.
        itemSelectAdapter.onItemSelectListener = { _, item, selected ->
            this@WardrobeAddActivity.selectedWardrobe = item
            val button: TextView = this@WardrobeAddActivity.findViewById<View>(R.id.tv_wardrobe_add_save) as TextView
            button.isEnabled = selected
        }
        recyclerView.setAdapter(adapter)
        var view: View? = findViewById<View>(R.id.iv_wardrobe_add_back)
        // The back and close icons behave the same way and finish the screen without saving.
        ClickBinder.bindClick(view as ImageView, object : ClickBinder.OnPickListener {
            override fun onPick() {
                this@WardrobeAddActivity.finish()
            }
        })
        view = findViewById<View>(R.id.iv_wardrobe_add_close)
        ClickBinder.bindClick(view as ImageView, object : ClickBinder.OnPickListener {
            override fun onPick() {
                this@WardrobeAddActivity.finish()
            }
        })
        view = findViewById<View>(R.id.tv_wardrobe_add_save)
        ClickBinder.bindClick(view as TextView, object : ClickBinder.OnPickListener {
            override fun onPick() {
                val loadWardrobes = WardrobeStore.getWardrobe()
                var wardrobes: ArrayList<ContentItem> = ArrayList()
                // The loop never breaks, so if several stored wardrobes match, the last one wins.
                // With no match, wardrobes stays the fresh empty list, so the category starts from
                // nothing.
                if (loadWardrobes.size > 0) {
                    val it = loadWardrobes.iterator()
                    while (it.hasNext()) {
                        val wardrobe = it.next()
                        if (wardrobe.categoryId == selectedWardrobe.categoryId && wardrobe.groupId == selectedWardrobe.groupId) {
                            wardrobes = wardrobe.wardrobes
                        }
                    }
                }
                // Rejects a category that is already full before anything is appended.
                if (wardrobes.size >= 50) {
                    MessageHelper.showMessage("每个分类最多可添加50件衣服")
                    return
                }
                if (imageUriList != null && imageUriList!!.size > 0) {
                    val it = imageUriList!!.iterator()
                    while (it.hasNext()) {
                        // Each new item takes the highest stored id plus one, so ids stay unique
                        // after deletions, e.g. stored ids 0 and 2 give the new ones 3, 4, ...
                        wardrobes.add(ContentItem((wardrobes.maxOfOrNull { it.id } ?: -1) + 1, "", it.next(), selectedWardrobe.categoryId, selectedWardrobe.groupId))
                    }
                }
                // Catches batches that push a category past the cap. For example, 48 stored items
                // plus 3 images give 51, which is refused.
                if (wardrobes.size > 50) {
                    MessageHelper.showMessage("每个分类最多可添加50件衣服")
                    return
                }
                // Nothing is stored until the dialog confirms; the wardrobe is updated,
                // WardrobeStore saves it, and then the screen closes.
                WardrobeDialogs.confirmSave(this@WardrobeAddActivity) {
                    // The whole selected item, carrying the combined list, is handed to
                    // WardrobeStore.addItem.
                    selectedWardrobe.wardrobes = wardrobes
                    WardrobeStore.addItem(selectedWardrobe)
                    this@WardrobeAddActivity.finish()
                }
            }
        })
    }

    /**
     * Builds the flat list the grid shows. Each row whose fourth argument is -1 is followed by
     * rows whose fourth argument equals that row's first argument. The first arguments restart at
     * 0 within each run, so the same first value appears under different fourth values.
     */
    fun createCategories(): MutableList<ContentItem> {
        val items: ArrayList<ContentItem> = ArrayList()
        items.add(ContentItem(0, "上装", "", -1))
        items.add(ContentItem(0, "短袖", "", 0))
        items.add(ContentItem(1, "长袖", "", 0))
        items.add(ContentItem(2, "卫衣", "", 0))
        items.add(ContentItem(3, "毛衣", "", 0))
        items.add(ContentItem(4, "秋衣", "", 0))
        items.add(ContentItem(5, "其他", "", 0))
        items.add(ContentItem(1, "下装", "", -1))
        items.add(ContentItem(0, "短下装", "", 1))
        items.add(ContentItem(1, "长裤", "", 1))
        items.add(ContentItem(2, "长裙", "", 1))
        items.add(ContentItem(3, "棉裤", "", 1))
        items.add(ContentItem(4, "其他", "", 1))
        items.add(ContentItem(2, "套装", "", -1))
        items.add(ContentItem(0, "夏装套装", "", 2))
        items.add(ContentItem(1, "长袖连衣裙", "", 2))
        items.add(ContentItem(2, "秋装套装", "", 2))
        items.add(ContentItem(3, "冬装套装", "", 2))
        items.add(ContentItem(3, "外套", "", -1))
        items.add(ContentItem(0, "薄外套", "", 3))
        items.add(ContentItem(1, "厚外套", "", 3))
        items.add(ContentItem(2, "羽绒服", "", 3))
        items.add(ContentItem(4, "配饰", "", -1))
        items.add(ContentItem(0, "包包", "", 4))
        items.add(ContentItem(1, "围巾", "", 4))
        items.add(ContentItem(2, "毛呢帽", "", 4))
        items.add(ContentItem(3, "鸭舌帽", "", 4))
        items.add(ContentItem(4, "其他", "", 4))
        items.add(ContentItem(5, "鞋子", "", -1))
        items.add(ContentItem(0, "帆布鞋", "", 5))
        items.add(ContentItem(1, "马丁靴", "", 5))
        items.add(ContentItem(2, "凉拖鞋", "", 5))
        items.add(ContentItem(3, "运动鞋", "", 5))
        items.add(ContentItem(4, "其他", "", 5))
        return items
    }

    public override fun initListeners() {
        // Works on a local copy of the field so the null and empty check applies to a single read.
        val list: List<String>? = imageUriList
        if (list != null && !list.isEmpty()) {
            val view: View? = findViewById(R.id.tv_wardrobe_add_number)
            (view as TextView).setText(imageUriList?.size.toString())
            // Uses centerCrop and the same image for both the placeholder and the error case, so a
            // failed load looks the same as a pending one.
            Glide.with(this@WardrobeAddActivity).load(imageUriList!![0]).apply(RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img)).into(findViewById<View>(R.id.iv_wardrobe_add_picture) as ImageView)
        }
    }
}
