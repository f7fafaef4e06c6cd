/*
 * Maps a video url to the local path where VideoDownloader keeps it.
 */
package app.storage.file.util

import app.download.video.task.VideoDownloader

object FileUtils {
    fun toLocalPath(url: String?): String = VideoDownloader.getCallKey(url)
}
