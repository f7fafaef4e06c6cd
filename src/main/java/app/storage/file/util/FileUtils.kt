package app.storage.file.util

import app.download.video.task.VideoTitleAdapter

object FileUtils {
    fun toLocalPath(url: String?): String = VideoTitleAdapter.getCallKey(url)
}
