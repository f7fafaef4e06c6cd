/*
 * When the suit tab is picked, onPick swaps the sub-category list to categoriesOf(2), leaves only
 * the suit image visible among the six wardrobe images, then refreshes the wardrobe, all inside
 * AppHelpers.runOnActivity.
 */
package app.wardrobe.ui

import android.view.View
import android.widget.ImageView
import app.click.ClickBinder
import app.common.AppHelpers
import com.zz.callshow.fireglare.R

/**
 * 套装标签切换回调
 * 负责在"套装"标签被选中时刷新内容并切换分类
 */
class SuitTabSwitchCallback(
    private val wardrobeFragment: WardrobeFragment
) : ClickBinder.OnPickListener {

    /**
     * requireActivity() and requireView() throw if the fragment has no activity or view when the
     * pick arrives.
     */
    override fun onPick() {
        // 切换到套装分类
        AppHelpers.runOnActivity(wardrobeFragment.requireActivity()) {
            // 替换列表内容为套装分类
            wardrobeFragment.subCategoryAdapter?.setList(wardrobeFragment.categoriesOf(2))
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility =
                    View.GONE
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility =
                    View.GONE
            // Taozhuang is the only image set VISIBLE here, so exactly one of the six images shows
            // after this callback.
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility =
                    View.VISIBLE
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility =
                    View.GONE
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility =
                    View.GONE
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility =
                    View.GONE

            // 刷新套装数据
            wardrobeFragment.refreshWardrobe()
        }
    }
}
