package app.wardrobe.ui

import android.view.View
import app.common.AppHelpers
import com.chad.library.adapter.base.BaseQuickAdapter as ItemAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.app.main.ui.activity.ContentItem

/**
 * 衣柜项点击监听器
 * 负责处理衣柜项被点击时的应用逻辑
 */
class SubCategoryClickListener(
    private val wardrobeFragment: WardrobeFragment
) : OnItemClickListener {

    /**
     * Position indexes subCategories() directly, so the item list must match the adapter's current
     * contents or the lookup is wrong or out of range.
     */
    override fun onItemClick(adapter: ItemAdapter<*, *>, view: View, position: Int) {
        // 应用所选衣柜项
        AppHelpers.runOnActivity(wardrobeFragment.requireActivity()) {
            // 应用选中的项目
            val item: ContentItem = wardrobeFragment.subCategories()[position]
            // The item is applied before the selection is reported, so the tab switcher is told
            // only after selectSubCategory returns.
            wardrobeFragment.selectSubCategory(item.itemId)
            // 通知适配器选中位置
            wardrobeFragment.subCategoryAdapter?.setSelectedPosition(position)
        }
    }
}
