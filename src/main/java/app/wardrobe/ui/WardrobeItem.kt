package app.wardrobe.ui

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One cell of the picker grid: an image (type 1, imageUrl is its path) or the camera cell (type 4).
 * path is imageUrl and isSelected is isChecked.
 */
class WardrobeItem(var imageUrl: String, override val itemType: Int) : MultiItemEntity {
    /**
     * Camera cells and other type-only cells get an empty imageUrl.
     */
    constructor(itemType: Int) : this("", itemType)

    var isChecked = false

    val path: String get() = imageUrl
    /**
     * Reads and writes the same flag as isChecked.
     */
    var isSelected: Boolean
        get() = isChecked
        set(value) {
            isChecked = value
        }
}
