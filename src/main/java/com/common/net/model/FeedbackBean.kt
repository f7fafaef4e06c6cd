/*
 * Makes FeedbackBean another name for the FeedbackRequest type.
 */
package com.common.net.model

typealias FeedbackBean = com.shared.data.model.FeedbackRequest
