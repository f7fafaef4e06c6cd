/*
 * Handles a pick by passing a WardrobeCoatShowTask, which reads this listener's fragment, to
 * AppHelpers.runWhenResumed.
 */
package app.wardrobe.ui

import app.click.ClickBinder
import app.common.AppHelpers

class WardrobeCoatPickListener(
    val fragment: WardrobeFragment
) : ClickBinder.OnPickListener {

    override fun onPick() {
        AppHelpers.runWhenResumed(
            fragment.requireActivity(),
            WardrobeCoatShowTask(this)
        )
    }
}
