package com.feature.common.image.api

interface SaveListener {
    /**
     * Gets the Base64 image the server made, passed on by EffectRequest.save.
     */
    fun onSuccess(videoPath: String)
    /** Called when no image came back. */
    fun onFinish()
}
