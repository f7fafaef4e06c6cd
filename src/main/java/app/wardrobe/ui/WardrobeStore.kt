/*
 * Persists the wardrobe as a Gson-serialised JSON list of ContentItem under a single preferences
 * key. Every call reads or writes the whole list, so addItem runs a full read, modify and write
 * cycle.
 */
package app.wardrobe.ui

import android.text.TextUtils
import app.common.util.helper.Prefs
import com.app.main.ui.activity.ContentItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object WardrobeStore {

     @JvmStatic
     fun getWardrobe(): ArrayList<ContentItem> {
        val settingsJson = Prefs.getString("wardrobe")

        return if (TextUtils.isEmpty(settingsJson)) {
            arrayListOf()
        } else {
            // The TypeToken keeps the generic element type, so Gson builds ContentItem objects
            // instead of generic maps.
            val type = object : TypeToken<List<ContentItem>>() {}.type
            Gson().fromJson(settingsJson, type)
        }
    }

     // Replaces any stored item with the same id and type, then appends the new one
     fun addItem(item: ContentItem) {
        val wardrobe = getWardrobe()
        val iterator = wardrobe.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            if (it.id == item.id && it.type == item.type) {
                iterator.remove()
            }
        }

        // Appending after the removal moves an updated item to the end. For example, with [A, B,
        // C] stored and a new B added, the result is [A, C, B].
        wardrobe.add(item)
        saveWardrobe(wardrobe)
    }

     fun saveWardrobe(wardrobe: List<ContentItem>) {
        // An empty list is stored as an empty string, which getWardrobe reads back as a new empty
        // list without parsing.
        if (wardrobe.isEmpty()) {
            Prefs.putString("wardrobe", "")
        } else {
            Prefs.putString("wardrobe", Gson().toJson(wardrobe))
        }
    }
}
