package common.service.base.data.core.manager

import android.content.Context
import com.zxhdj.qwhsj.ashdj.MyApplication
import java.io.File

/**
 * The app's saved data: clear() empties every SharedPreferences file (settings, history, wardrobe,
 * agreement URLs and the rest).
 */
class DataManager private constructor() {
    fun clear() {
        val context = MyApplication.getContext()
        // Each .xml file in shared_prefs is a preferences file, and its name without ".xml"
        // reopens it. A missing folder clears nothing.
        File(context.applicationInfo.dataDir, "shared_prefs").list()?.filter { it.endsWith(".xml") }?.forEach { name ->
            context.getSharedPreferences(name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
    }

    companion object {
        val instance by lazy { DataManager() }
    }
}
