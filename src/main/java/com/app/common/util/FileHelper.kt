package com.app.common.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object FileHelper {
    /** The root of the shared storage, where the camera keeps its folder. */
    fun getRootPath(): File = Environment.getExternalStorageDirectory()

    /** The file path behind uri: its path for a file uri, the media store's DATA column for a content uri. */
    fun getRealPath(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        // A uri with no scheme is taken as a plain file path.
        if (uri.scheme == null || uri.scheme == "file") return uri.path ?: ""
        // A null cursor, no row, or a null column value all end in an empty string.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0) ?: ""
        }
        return ""
    }
}
