/*
 * On pick, runs a task through AppHelpers.showTask that switches the fragment to its lower-wear
 * view. The task loads the matching category list, shows only the iv_wardrobe_xiazhuang indicator
 * among the six, and redraws. Each cast assumes the cached view exists and is an ImageView.
 */
package app.wardrobe.ui

import android.view.View
import android.widget.ImageView
import app.click.ClickBinder
import app.common.AppHelpers
import com.zz.callshow.fireglare.R

class WardrobeLowerPickListener(val fragment: WardrobeFragment) : ClickBinder.OnPickListener {

    override fun onPick() {
        AppHelpers.showTask(
            fragment.requireActivity(),
        ) {
            // Index 1 selects the lower-wear list; the safe call skips it when the left adapter
            // is not set up yet.
            fragment.subCategoryAdapter?.setList(fragment.categoriesOf(1))

            (fragment.findCachedViewById(R.id.iv_wardrobe_shangyi) as ImageView).visibility = View.GONE

            (fragment.findCachedViewById(R.id.iv_wardrobe_xiazhuang) as ImageView).visibility = View.VISIBLE

            (fragment.findCachedViewById(R.id.iv_wardrobe_taozhuang) as ImageView).visibility = View.GONE
            (fragment.findCachedViewById(R.id.iv_wardrobe_waitao) as ImageView).visibility = View.GONE
            (fragment.findCachedViewById(R.id.iv_wardrobe_peishi) as ImageView).visibility = View.GONE
            (fragment.findCachedViewById(R.id.iv_wardrobe_xiezi) as ImageView).visibility = View.GONE

            // Redraws only after the list and indicators have changed, so the view shows the new
            // category.
            fragment.refreshWardrobe()
        }
    }
}
