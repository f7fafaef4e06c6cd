/*
 * Routes dialog actions to the fragment: delete opens its delete dialog, and update reloads the
 * wardrobe via runAfterUpdate.
 */
package app.wardrobe.ui

class WardrobeActionHandler(val fragment: WardrobeFragment) : AddItemChoiceDialog.WardrobeActionListener {
    override fun onDeleteClick() {
        fragment.showDeleteDialog()
    }

    override fun onUpdate() {
        fragment.runAfterUpdate {
            fragment.reloadWardrobe()
        }
    }
}
