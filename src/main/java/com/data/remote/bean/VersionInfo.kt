package com.data.remote.bean

/** The "version_message_info" config value, a JSON object. */
class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    /**
     * Boolean? stays null when the field is absent, unlike a plain Boolean.
     */
    var mustUpdate: Boolean? = null
}
