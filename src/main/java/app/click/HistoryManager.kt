/*
 * Keeps a history of video items as one Gson JSON array stored under the "history_manager"
 * preference key. Nothing is cached in memory: every read deserializes the whole list through
 * getHistoryList, and every change rewrites the whole array through saveHistoryList or clears the
 * key to an empty string. Lookups scan the entire list and keep the last match.
 * clearCallPhoneVideo trims the list from the front up to the entry whose normalized url equals
 * the "CallPhoneVideo" preference.
 */
package app.click

import android.text.TextUtils
import app.common.util.helper.Prefs
import app.tools.common.util.UrlHelper
import com.data.api.bean.VideoResponse as ItemListResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object HistoryManager {


    /**
     * Only the stored urls are passed through UrlHelper.normalizeUrl, so the caller's url must
     * already be in normalized form. The loop does not stop at a match, so the id of the last
     * matching entry wins, and null means no match.
     */
    fun getIdByUrl(url: String): String? {
        var id: String? = null
        val entities = getHistoryList()
        if (entities.size > 0) {
            for (bBean in entities) {
                if (TextUtils.equals(
                        url,
                        UrlHelper.normalizeUrl(bBean.url)
                    )
                ) {
                    id = bBean.id
                }
            }
        }
        return id
    }

    /**
     * The new entry goes at the end with no duplicate check, so adding the same item twice stores
     * it twice.
     */
    fun addHistory(historyEntity: ItemListResponse.DataDTO) {
        val connectHistoryModels: MutableList<ItemListResponse.DataDTO> = getHistoryList()
        connectHistoryModels.add(historyEntity)
        //保存集合数据
        saveHistoryList(connectHistoryModels)
    }

    fun getHistoryList(): MutableList<ItemListResponse.DataDTO> {
        val jsonObject = Prefs.getString("history_manager")
        // A missing key or the empty string written when the history is cleared gives a fresh
        // empty list.
        if (TextUtils.isEmpty(jsonObject)) {
            return ArrayList()
        }
        val gson = Gson()
        // The TypeToken carries the generic element type, which Gson cannot see through the erased
        // List class.
        val listType: Type = object : TypeToken<List<ItemListResponse.DataDTO?>?>() {}.getType()
        return gson.fromJson<MutableList<ItemListResponse.DataDTO>>(jsonObject, listType)
    }

    /**
     * Only the last entry with a matching id is removed. The result is true even when nothing
     * matched, and false only if reading or writing throws.
     */
    fun removeHistory(bean: ItemListResponse.DataDTO): Boolean {
        return try {
            val data: MutableList<ItemListResponse.DataDTO> = getHistoryList()
            val iterator = data.iterator()
            var localHistoryBean: ItemListResponse.DataDTO? = null
            while (iterator.hasNext()) {
                val localBean = iterator.next()
                if (localBean.id == bean.id) {
                    localHistoryBean = localBean
                }
            }
            if (localHistoryBean != null) data.remove(localHistoryBean)
            // An empty list cannot go through saveHistoryList, which ignores empty input, so the
            // key is blanked directly.
            if (data.size > 0) saveHistoryList(data) else Prefs.putString("history_manager", "")
            true
        } catch (e: java.lang.Exception) {
            false
        }
    }

    fun getHistoryById(id: String): ItemListResponse.DataDTO? {
        var historyEntity: ItemListResponse.DataDTO? = null

        val entities = getHistoryList()
        if (entities.size > 0) {
            for (bBean in entities) {
                if (TextUtils.equals(id, bBean.id.toString())) {
                    historyEntity = bBean
                }
            }
        }
        return historyEntity
    }

    fun saveHistoryList(list: List<ItemListResponse.DataDTO>) {
        // An empty list leaves the stored value untouched; callers that need to clear the history
        // write an empty string themselves.
        if (list.isEmpty()) {
            return
        }
        Prefs.putString("history_manager", Gson().toJson(list))
    }

    fun clearCallPhoneVideo() {

        val entities = getHistoryList()

        // Drops entries from the start until the one whose url matches the stored "CallPhoneVideo" value
        val iterator = entities.iterator()
        while (iterator.hasNext()) {
            val localBean = iterator.next()
            // Example: for [a, b, c] where b's url matches, a is dropped and [b, c] remains. If
            // nothing matches, every entry is removed and the history is cleared.
            if (UrlHelper.normalizeUrl(localBean.url) == Prefs.getString("CallPhoneVideo")) {
                break
            } else {
                iterator.remove()
            }
        }
        if (entities.size > 0) saveHistoryList(entities) else Prefs.putString("history_manager", "")
    }
}
