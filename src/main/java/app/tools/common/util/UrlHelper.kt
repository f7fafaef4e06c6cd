package app.tools.common.util

import app.download.video.task.VideoTitleAdapter

/** Where a video url lives on the device: the video itself, and the ringtone made from it. */
object UrlHelper {
    fun normalizeUrl(url: String?): String = VideoTitleAdapter.getCallKey(url)
    fun toLocalPath(url: String?): String = VideoTitleAdapter.getRingKey(url)
}
