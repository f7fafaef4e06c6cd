package app.wardrobe.ui

import android.view.View
import android.widget.ImageView
import com.zz.callshow.fireglare.R

/**
 * Implements () -> Unit so runWhenResumed can run it later. Until then it holds the listener, and
 * through it the fragment.
 */
class WardrobeCoatShowTask(
    private val owner: WardrobeCoatPickListener
) : () -> Unit {
    override fun invoke() {
        // Selects tab index 3 and shows only the waitao indicator; the other five are hidden so
        // one stays visible. Each cast throws if a view is missing. refreshWardrobe runs last, after
        // tab and indicators agree.
        owner.fragment.subCategoryAdapter?.setList(
            owner.fragment.categoriesOf(3)
        )
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_shangyi) as ImageView).visibility = View.GONE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_xiazhuang) as ImageView).visibility = View.GONE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_taozhuang) as ImageView).visibility = View.GONE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_waitao) as ImageView).visibility = View.VISIBLE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_peishi) as ImageView).visibility = View.GONE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_xiezi) as ImageView).visibility = View.GONE
        owner.fragment.refreshWardrobe()
    }
}
