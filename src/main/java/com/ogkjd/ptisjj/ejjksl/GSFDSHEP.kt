package com.ogkjd.ptisjj.ejjksl

import android.net.Uri

/** One video on the device: its MediaStore id, content URI and duration in ms. */
class GSFDSHEP(var id: Long, var contentUri: Uri?, var duration: Long)
