package app.wardrobe.ui

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zz.callshow.fireglare.R

import app.common.AppHelpers

class WardrobeAdapter(activity: Activity, data: MutableList<WardrobeItem>) :
    BaseMultiItemQuickAdapter<WardrobeItem, BaseViewHolder>(data) {
    var activity: Activity? = activity

    /**
     * Each item's type must be 1, 2 or 4; the click ids below let an image cell (select) and the
     * camera cell report child clicks.
     */
    init {
        // Item types: 1 wardrobe image, 2 inline ad, 4 camera cell (in the big ad layout)
        addItemType(1, R.layout.item_wardrobe)
        addItemType(2, R.layout.layout_ad_inline_small)
        addItemType(4, R.layout.layout_ad_big)
        addChildClickViewIds(R.id.item_image_picker_select)
        addChildClickViewIds(R.id.item_image_picker_camera)
    }

    override fun convert(helper: BaseViewHolder, item: WardrobeItem) {
        when (helper.itemViewType) {
            1 -> {
                val iv = helper.getView<ImageView>(R.id.thumbnail)
                val cb = helper.getView<ImageView>(R.id.thumbnail_check)
                Glide.with(context)
                    .load(item.imageUrl)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.placeholder)
                            .error(R.mipmap.placeholder)
                    )
                    .into(iv)
                // Both states are set on every bind because a recycled holder keeps the check
                // image of its previous row.
                if (item.isChecked) cb.setImageResource(R.mipmap.checked_12) else cb.setImageResource(R.mipmap.uncheck_10)
            }
            // Type 4 has a layout but no binding here, so the camera cell shows only its inflated
            // layout.
            2 -> {
                val inlineAd = helper.getView<FrameLayout>(R.id.fl_ad_one)
                // Ads are skipped when no activity is held, which leaves the inline slot empty.
                activity?.let { AppHelpers.showAd(it, inlineAd) }
            }
        }
    }
}
