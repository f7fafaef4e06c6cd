package app.tools.common.util

import app.download.video.task.VideoDownloader

/** Where a video url lives on the device: the video itself, and the ringtone made from it. */
object UrlHelper {
    fun normalizeUrl(url: String?): String = VideoDownloader.getCallKey(url)
    /**
     * Returns the ringtone key, whereas normalizeUrl returns the video's call key.
     */
    fun toLocalPath(url: String?): String = VideoDownloader.getRingKey(url)
}
