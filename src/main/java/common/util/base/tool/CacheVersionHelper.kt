package common.util.base.tool

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * The settings screen's cache and version helpers: size of the app's cache folders, clearing them,
 * and comparing two dotted version names.
 */
object CacheVersionHelper {
    /** Internal plus external cache, as text such as "0.00B", "12.50KB" or "3.20MB". */
    fun getCacheSize(context: Context): String {
        val size = folderSize(context.cacheDir) + folderSize(context.externalCacheDir)
        val units = arrayOf("B", "KB", "MB", "GB")
        var value = size.toDouble()
        var unit = 0
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For example, 13312
        // bytes becomes "13.00KB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit])
    }

    fun clearCache(context: Context) {
        // Only the contents are deleted; the cache folders themselves remain.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** True when remote (e.g. "1.2.10") is a later version than current (e.g. "1.2.9"). */
    fun isNewer(current: String, remote: String): Boolean {
        val a = current.split(".")
        val b = remote.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            // Missing or non-numeric parts count as 0, so "1.2" equals "1.2.0".
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            // The first part that differs decides the result. "1.2.10" against "1.2.9" compares 10
            // with 9.
            if (x != y) return y > x
        }
        // Equal versions are not newer.
        return false
    }

    private fun folderSize(file: File?): Long = when {
        file == null || !file.exists() -> 0L
        // Folders are summed recursively, and an unreadable folder counts as 0.
        file.isFile -> file.length()
        else -> file.listFiles()?.sumOf { folderSize(it) } ?: 0L
    }
}
