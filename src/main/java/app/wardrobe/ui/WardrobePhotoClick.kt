/*
 * Handles a wardrobe item click by showing the fragment's delete dialog, wired to a
 * WardrobeDeleteCallback for the clicked ContentItem.
 */
package app.wardrobe.ui

import app.common.AppHelpers
import com.app.main.ui.activity.ContentItem

class WardrobePhotoClick(private val fragment: WardrobeFragment) : (Int, ContentItem) -> Unit {

    override fun invoke(position: Int, wardrobeBean: ContentItem) {
        AppHelpers.runOnActivity(fragment.requireActivity()) {
            // The delete dialog is created on first use and reused afterwards
            if (fragment.deleteDialog == null) {
                fragment.deleteDialog = DeleteWardrobeDialog(fragment.requireActivity())
            }
            // The listener is replaced on every click, so the reused dialog always acts on the
            // item clicked last.
            fragment.deleteDialog!!.setOnDeleteListener(
                WardrobeDeleteCallback(fragment, wardrobeBean)
            )
            fragment.deleteDialog!!.show()
        }
    }
}
