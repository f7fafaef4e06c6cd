/*
 * Reacts to a pick by running on the fragment's activity: it fills the sub-category list from
 * categoriesOf(4), hides five of the six category indicator images so only iv_wardrobe_peishi
 * shows, and then calls refreshWardrobe.
 */
package app.wardrobe.ui

import android.view.View
import android.widget.ImageView
import app.click.ClickBinder
import app.common.AppHelpers
import com.zz.callshow.fireglare.R

class WardrobeAccessoryPickListener(private val fragment: WardrobeFragment) : ClickBinder.OnPickListener {

    override fun onPick() {
        AppHelpers.runOnActivity(fragment.requireActivity()) {
            // subCategoryAdapter is nullable; when it is null the list is left as it was, but the
            // indicators and the refresh still run.
            fragment.subCategoryAdapter?.setList(fragment.categoriesOf(4))

            // Only the peishi indicator stays visible
            fragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
            fragment.refreshWardrobe()
        }
    }
}
