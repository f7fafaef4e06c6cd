package app.wardrobe.ui

import android.view.View
import android.widget.ImageView
import com.zz.callshow.fireglare.R

class WardrobeUpperShowTask(
    private val owner: WardrobeUpperPickListener
) : () -> Unit {
    override fun invoke() {
        // Selects tab index 0 and shows only the shangyi indicator, hiding the other five. Each
        // cast throws if a view is missing. refreshWardrobe runs after the tab and indicators are
        // set, so it sees the new state.
        owner.fragment.subCategoryAdapter?.setList(
            owner.fragment.categoriesOf(0)
        )
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_shangyi) as ImageView).visibility = View.VISIBLE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_xiazhuang) as ImageView).visibility = View.GONE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_taozhuang) as ImageView).visibility = View.GONE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_waitao) as ImageView).visibility = View.GONE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_peishi) as ImageView).visibility = View.GONE
        (owner.fragment.findCachedViewById(R.id.iv_wardrobe_xiezi) as ImageView).visibility = View.GONE
        owner.fragment.refreshWardrobe()
    }
}
