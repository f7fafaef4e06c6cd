package com.data.api.bean

/**
 * A page of videos. DataDTO is the one video bean, also imported as VideoListBean
 * and ItemListResponse.
 */
class VideoResponse {
    /**
     * Stays null when the response has no data field.
     */
    var data: MutableList<DataDTO>? = null

    class DataDTO {
        var id: String? = null
        var nm: String? = null
        var url: String? = null
        var pvurl: String? = null
        var selected: Boolean = false
        var song: SongDTO? = null

        class SongDTO {
            var name: String? = null
            var singer: String? = null
        }
    }
}
