package com.data.module.bean

/** A column (category) and its sub-columns; also imported as CategoryBean. */
class SubDataResponse {
    var data: DataDTO? = null

    class DataDTO {
        var cols: List<ColsDTO>? = null

        class ColsDTO {
            var id: String? = null
            var name: String? = null
            /**
             * Sub-columns have the same shape, so the tree can nest to any depth.
             */
            var cols: List<ColsDTO>? = null
            var isSelected: Boolean = false
        }
    }
}
