package com.data.module.bean

import android.net.Uri

/** One video on the device: its MediaStore id, content URI and duration in ms. */
class LocalVideo(var id: Long, var contentUri: Uri?, var duration: Long)
