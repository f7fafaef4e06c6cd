package common.util.base.tool

import com.zxhdj.qwhsj.ashdj.MyApplication

object AppUtil {
    /** The app's versionName from its package info ("" when the manifest gives none). */
    fun getVersionName(): String {
        val context = MyApplication.getContext()
        // versionName can be null, and null becomes "".
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
