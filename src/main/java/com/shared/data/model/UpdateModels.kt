/*
 * Status names for the same ConfigRequest and ConfigResult as in com.service.api.model.
 */
package com.shared.data.model

typealias StatusRequest = com.data.remote.bean.ConfigRequest
typealias UpdateStatus = com.data.remote.bean.ConfigResult
