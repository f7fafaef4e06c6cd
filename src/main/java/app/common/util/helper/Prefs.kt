/*
 * Typed SharedPreferences access: put picks the editor method by the runtime type of the value,
 * and the getters read back with fixed defaults. Lists go through Gson as JSON text. Prefs binds
 * this to one file, while getInstance(file) opens a separate store on another file.
 */
package app.common.util.helper

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zxhdj.qwhsj.ashdj.MyApplication

/**
 * A SharedPreferences file. [Prefs] is the app's one store; the other wrapper names (SpUtils,
 * CallShowKeys, ...) point at it, so a key written under one name reads
 * back under any other.
 */
open class KeyValues(private val file: String) {
    private val sp: SharedPreferences
        get() = MyApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        // Types outside the four branches are saved as text: put(k, 5.0) stores the String "5.0",
        // so getString reads it back but getInt on that key fails.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply writes to disk in the background; reads see the new value at once.
        editor.apply()
    }

    fun putString(key: String, value: String?) = put(key, value)
    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)
    fun putValue(key: String, value: Any?) = put(key, value)
    fun putList(key: String, list: List<*>?) = put(key, Gson().toJson(list))

    /**
     * A missing key reads as the empty string.
     */
    fun getString(key: String): String = sp.getString(key, "") ?: ""
    fun get(key: String): String = getString(key)
    /**
     * Returns the stored object with its own type (Boolean, Int, String...), or defValue when the
     * key is absent.
     */
    fun get(key: String, defValue: Any): Any = sp.all[key] ?: defValue
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = sp.getBoolean(key, defValue)
    fun getInt(key: String): Int = sp.getInt(key, 0)
    inline fun <reified T> getList(key: String): MutableList<T>? =
        Gson().fromJson(getString(key), object : TypeToken<MutableList<T>>() {}.type)

    fun clear() = sp.edit().clear().apply()
}

object Prefs : KeyValues("call_show") {
    val instance: Prefs
        @JvmName("instance") get() = this
    fun getInstance() = this
    fun getInstance(file: String) = KeyValues(file)
}
