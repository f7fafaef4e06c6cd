package com.picture.compose.module.core

interface ComposeCallback {
    fun onSuccess(path: String?)
    fun onFailure()
}

typealias ComposeRequest = com.module.feature.picture.api.DialogBuilder
