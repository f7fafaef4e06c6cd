/*
 * Handles a pick by handing AppHelpers.runWhenResumed a WardrobeRefreshTask; requireActivity
 * throws if the fragment is detached.
 */
package app.wardrobe.ui

import app.click.ClickBinder
import app.common.AppHelpers

class WardrobeReloadPickListener(
    val fragment: WardrobeFragment
) : ClickBinder.OnPickListener {

    override fun onPick() {
        AppHelpers.runWhenResumed(
            fragment.requireActivity(),
            WardrobeRefreshTask(this)
        )
    }
}
