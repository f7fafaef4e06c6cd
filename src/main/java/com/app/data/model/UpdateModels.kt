/*
 * Names the config request and result beans UpdateRequest and UpdateInfo.
 */
package com.app.data.model

typealias UpdateRequest = com.data.remote.bean.ConfigRequest
typealias UpdateInfo = com.data.remote.bean.ConfigResult
