/*
 * Picking hands this listener to WardrobeUpperShowTask and runs that task through
 * AppHelpers.showTask on the fragment's activity.
 */
package app.wardrobe.ui

import app.click.ClickBinder
import app.common.AppHelpers

class WardrobeUpperPickListener(val fragment: WardrobeFragment) : ClickBinder.OnPickListener {

    override fun onPick() {
        AppHelpers.showTask(
            fragment.requireActivity(),
            WardrobeUpperShowTask(this),
        )
    }
}
