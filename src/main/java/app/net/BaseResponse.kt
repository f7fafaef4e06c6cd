package app.net

/** The server's envelope: code 200 on success. */
class BaseResponse<T>(val code: Int, val message: String?, val data: T)

/** One agreement page: type 1 privacy, 2 user, 7 SDK list, 8 data list. */
class ProtocolItem {
    /**
     * Nullable, so callers must handle a page that comes without a url.
     */
    var protocolType: Int = 0
    var protocolUrl: String? = null
}
