/*
 * Makes a local audio file the device's default ringtone through MediaStore. It looks up the
 * file's media row by its exact DATA path. If a row exists, a content uri is built from the row
 * id; otherwise a new row flagged as a ringtone is inserted and the returned uri is used. Either
 * uri is passed to RingtoneManager.setActualDefaultRingtoneUri, and the callback runs only after
 * that call returns.
 */
package app.click

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import app.common.util.helper.LogUtil
import app.tools.common.util.UrlHelper

object RingtoneSetter {


    /**
     * There is no failure method, because failures are reported to the user only as a toast.
     */
    interface Callback {
        fun onSuccess()
    }

    /**
     * Failures surface as a toast; callback fires only after the default ringtone is set.
     */
    fun setRingtone(
        activity: Activity?,
        path: String?,
        title: String?,
            artist: String?,
        callback: Callback?
    ) {
        // The cursor is declared outside the try so the finally block can close it on every path,
        // including the early return after the resolver check.
        var cursor: Cursor? = null
        try {
            val localPath = UrlHelper.toLocalPath(path)
            // Picks internal or external audio table from the path; the !! below throws for a null
            // uri, ending in the catch.
            val uri = MediaStore.Audio.Media.getContentUriForPath(localPath)
            cursor = activity!!.getContentResolver().query(
                uri!!, arrayOf(MediaStore.MediaColumns._ID),
                MediaStore.MediaColumns.DATA + "=? ",
                arrayOf<String?>(localPath),
                null
            )
            var setUri: Uri? = null
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                val id = cursor.getInt(column_index)
                if (uri != null) {
                    val ringtoneUri = Uri.withAppendedPath(uri, "" + id)
                    LogUtil.log("ring uri 111" + ringtoneUri)
                    setUri = ringtoneUri
                }
                if (setUri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE,
                        setUri
                    )
                    callback?.onSuccess()
                }
            } else {
                val values = ContentValues()
                values.put(MediaStore.Audio.AudioColumns.DATA, localPath)
                values.put(MediaStore.Audio.AudioColumns.TITLE, title)
                values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/*")
                values.put(MediaStore.Audio.AudioColumns.ARTIST, artist)
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false)
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false)
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true)

                if (activity.getContentResolver() == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
                // A null uri from insert means the provider did not create the row, and that leads
                // to the failure toast.
                val newUri = activity.getContentResolver().insert(uri, values)
                LogUtil.log("ring uri 222" + newUri)
                if (newUri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    // Changing the system default ringtone needs permission to write system
                    // settings. Without it this call throws, and the catch shows the failure
                    // toast.
                    RingtoneManager.setActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE,
                        newUri
                    )
                    callback?.onSuccess()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
        } finally {
            cursor?.close()
        }
    }
}
