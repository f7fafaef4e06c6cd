/*
 * Null-safe emptiness check: true for null or zero-length text.
 */
package app.common.util.helper

import android.text.TextUtils

object StringUtils {
    fun isEmpty(text: CharSequence?) = TextUtils.isEmpty(text)
}
