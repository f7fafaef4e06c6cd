/*
 * When a pick happens, this loads a banner whose StarPickerAction later uses this listener's
 * fragment to open the picker.
 */
package app.ads.banner

import app.click.ClickBinder
import app.common.AppHelpers
import app.ui.page.fragment.star.StarSignFragment

class StarSignPickListener(val fragment: StarSignFragment) : ClickBinder.OnPickListener {

    override fun onPick() {
        val activity = fragment.requireActivity()

        AppHelpers.loadBanner(activity, StarPickerAction(this))

    }

}
