package com.common.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

/**
 * Image files of the effect screens: a path as a File or its bytes, bytes as a Bitmap, and a
 * Bitmap saved into the public Pictures folder. The other names the screens call (ImageUtils,
 * ImageStore, the age screen's FileUtils) are this object.
 */
object ImageFileUtils {

    /**
     * A null path gives File(""), which is never a file, so readBytes returns an empty array.
     */
    fun getFile(path: String?): File = File(path ?: "")

    fun readBytes(path: String?): ByteArray {
        val file = getFile(path)
        // A missing path, a directory or an absent file also gives an empty array.
        return if (path.isNullOrEmpty() || !file.isFile) ByteArray(0) else file.readBytes()
    }

    /**
     * Bytes that cannot be decoded also give null.
     */
    fun bytesToBitmap(bytes: ByteArray): Bitmap? =
        if (bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * Writes the bitmap as a JPEG into the public Pictures folder and returns the file's path.
     */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.packageName)
        // mkdirs also creates missing parent folders; an existing folder is kept as is.
        dir.mkdirs()
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        // JPEG quality is 95 of 100. use closes the stream even when compress throws.
        FileOutputStream(file).use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }

    fun toSourceFile(path: String?): File = getFile(path)

    fun parse(path: String?): File = getFile(path)

    fun getFileByPath(path: String?): File = getFile(path)

    fun toFile(path: String?): ByteArray = readBytes(path)

    fun toBytes(path: String?): ByteArray = readBytes(path)

    fun loadBitmap(bytes: ByteArray): Bitmap? = bytesToBitmap(bytes)

    fun decode(bytes: ByteArray): Bitmap? = bytesToBitmap(bytes)

    fun decodeBitmap(bytes: ByteArray): Bitmap? = bytesToBitmap(bytes)

    fun saveBitmapToFile(bitmap: Bitmap?, context: Context): String = saveBitmap(bitmap, context)

    fun write(bitmap: Bitmap?, context: Context): String = saveBitmap(bitmap, context)
}
