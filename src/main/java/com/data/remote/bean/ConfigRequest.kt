package com.data.remote.bean

/** Asks the config server for one value (also StatusRequest / UpdateRequest). */
class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    /**
     * ConfigLoader sets only appSource and configKey.
     */
    var configKey: String? = null
}
