/*
 * Removes one deleted item from the fragment's grouped wardrobe list, saves the changed group to
 * WardrobeStore, then replaces the fragment's list with the store's copy and redraws it. The list
 * work is posted to the UI thread, and the delete dialog is dismissed right after posting.
 */
package app.wardrobe.ui

import com.app.main.ui.activity.ContentItem

class WardrobeDeleteCallback(val fragment: WardrobeFragment, val wardrobeBean: ContentItem) : DeleteWardrobeDialog.DeleteListener {

    override fun delete() {
        fragment.requireActivity().runOnUiThread {
            val oldList = fragment.wardrobeList
            if (oldList.isNotEmpty()) {
                // A value of -1 means not found. If either index stays -1, nothing is removed, but
                // the list is still reloaded from the store.
                var groupIndex = -1
                var wardIndex = -1
                // locate the group and the entry of the deleted wardrobe
                for (groupIdx in 0 until oldList.size) {
                    val group = oldList[groupIdx]
                    // A group matches only when both groupId and categoryId are equal, and the
                    // last match found is the one kept.
                    if (group.groupId == wardrobeBean.groupId && group.categoryId == wardrobeBean.categoryId) {
                        for (wardIdx in 0 until group.wardrobes.size) {
                            val ward = group.wardrobes[wardIdx]
                            if (ward.itemId == wardrobeBean.itemId) {
                                wardIndex = wardIdx
                            }
                        }
                        groupIndex = groupIdx
                    }
                }
                if (groupIndex != -1 && wardIndex != -1) {
                    val group = oldList[groupIndex]
                    group.wardrobes.removeAt(wardIndex)
                    WardrobeStore.addItem(oldList[groupIndex])
                }
            }
            fragment.wardrobeList = WardrobeStore.getWardrobe()
            fragment.refreshWardrobe()
        }

        fragment.deleteDialog?.dismiss()
    }
}
