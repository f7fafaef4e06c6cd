package base.common.utils.helper

import android.content.Context
import com.zxhdj.qwhsj.ashdj.MyApplication

/**
 * Agreement page addresses by key (privacy_agreement, user_agreement, sdk_list_agreement,
 * detailed_list_agreement): the start screen saves them, the agreement page reads and refreshes them.
 */
object AgreementUrls {
    /**
     * This is a getter, so the preferences are looked up on every call.
     */
    private val prefs get() = MyApplication.getContext().getSharedPreferences("agreement_urls", Context.MODE_PRIVATE)

    /**
     * Returns null when the key was never saved.
     */
    fun get(key: String): String? = prefs.getString(key, null)

    fun set(key: String, url: String?) {
        // A null url removes the key. apply writes to disk in the background.
        prefs.edit().putString(key, url).apply()
    }

    fun saveUrl(key: String, url: String?) = set(key, url)
}
