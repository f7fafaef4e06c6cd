/*
 * Receives EffectRequest.compose results; on success, EffectRequest always passes non-empty data.
 */
package com.picture.compose.module.core

interface ComposeCallback {
    fun onSuccess(path: String?)
    fun onFailure()
}
