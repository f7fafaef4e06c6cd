package app.click

class LbTracker {

    /**
     * 上报 ssls_lb 事件
     */
    fun trackLb() {
        // Sends the ssls_lb event with an empty second argument.
        EventLogger.logEvent("ssls_lb", "")
    }
}
