package app.wardrobe.ui

import com.bumptech.glide.request.BaseRequestOptions

// Glide option steps under the names the wardrobe code calls: centre crop, placeholder, error image.
fun <T : BaseRequestOptions<T>> T.ゐㄝ널ゐ방ㄝ(): T = centerCrop()

fun <T : BaseRequestOptions<T>> T.방ゐゐㄝ방ゐㄝㄝㄝ(resourceId: Int): T = placeholder(resourceId)

fun <T : BaseRequestOptions<T>> T.방ゐゐゐㄝㄝ방ゐゐ널(resourceId: Int): T = error(resourceId)
