package com.app.main.ui.activity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * Wardrobe bean, stored as JSON: a category entry (type is its category, -1 for a section header), a
 * group of saved photos (children) or one photo (icon is its path). categoryId is type, itemId is
 * id, wardrobes is children; groupId is the sub-category id and defaults to id.
 */
class ContentItem(
    var id: Int = 0,
    var title: String = "",
    var icon: String = "",
    var type: Int = 0,
    var groupId: Int = id,
) : SectionEntity {
    var children: ArrayList<ContentItem> = ArrayList()

    val itemId: Int get() = id
    val categoryId: Int get() = type
    var wardrobes: ArrayList<ContentItem>
        get() = children
        set(value) {
            // Replaces the list itself; earlier references to children keep the old list.
            children = value
        }

    /**
     * Only type -1 makes a row a section header; any other type is a normal item.
     */
    override val isHeader: Boolean get() = type == -1
}
