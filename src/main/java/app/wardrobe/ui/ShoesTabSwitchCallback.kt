package app.wardrobe.ui

import android.view.View
import android.widget.ImageView
import app.click.ClickBinder
import app.common.AppHelpers
import com.zz.callshow.fireglare.R

/**
 * 鞋子标签切换回调
 * 负责在"鞋子"标签被选中时刷新内容并切换分类
 */
class ShoesTabSwitchCallback(
    private val wardrobeFragment: WardrobeFragment
) : ClickBinder.OnPickListener {

    /**
     * Runs on the activity, so requireActivity() throws if the fragment is detached when the pick
     * arrives. Tab index 5 must match the shoes position used by categoriesOf.
     */
    override fun onPick() {
        // 切换到鞋子分类
        AppHelpers.runOnActivity(wardrobeFragment.requireActivity()) {
            // 替换列表内容为鞋子分类
            wardrobeFragment.subCategoryAdapter?.setList(wardrobeFragment.categoriesOf(5))
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility =
                    View.GONE
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility =
                    View.GONE
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility =
                    View.GONE
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility =
                    View.GONE
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility =
                    View.GONE
            // Exactly one of the six indicator images is visible; every other callback hides this
            // one, so a new category needs an image hidden here too.
            wardrobeFragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility =
                    View.VISIBLE

            // 刷新鞋子数据
            wardrobeFragment.refreshWardrobe()
        }
    }
}
