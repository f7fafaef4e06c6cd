package com.data.remote.bean

/** One config value; status 1 means the key is set (also UpdateStatus / UpdateInfo). */
class ConfigResult {
    var configValue: String? = null
    /**
     * Left at 0 when the field is absent from the response.
     */
    var status: Int = 0
}
