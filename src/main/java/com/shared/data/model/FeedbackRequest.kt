package com.shared.data.model

/** Feedback sent to the server (also com.common.net.model.FeedbackBean). */
class FeedbackRequest {
    /**
     * Both fields are optional; null means the field was not filled in.
     */
    var content: String? = null
    var contact: String? = null
}
