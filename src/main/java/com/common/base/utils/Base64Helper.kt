package com.common.base.utils

import android.util.Base64

/**
 * Base64 for the effect requests: image bytes go out as Base64 text and results come back as
 * Base64 image data. The other name the screens call (EncodeUtils) is this object.
 */
object Base64Helper {

    /**
     * NO_WRAP leaves out line breaks, so the text is a single line.
     */
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /**
     * Null or empty text gives an empty array instead of throwing.
     */
    fun decode(text: String?): ByteArray =
        if (text.isNullOrEmpty()) ByteArray(0) else Base64.decode(text, Base64.DEFAULT)

    fun encodeBase64(bytes: ByteArray): String = encode(bytes)

    fun parseUri(text: String?): ByteArray = decode(text)

    fun toPath(bytes: ByteArray): String = encode(bytes)

    fun toFile(text: String): ByteArray = decode(text)
}
