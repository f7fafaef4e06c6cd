package common.util.base.tool

import android.content.Context
import android.content.pm.PackageManager

/**
 * The release channel: the UMENG_CHANNEL meta-data of the manifest ("" when there is none).
 */
object ChannelInfo {
    /**
     * The meta-data value may be a number, so toString is used. A missing key gives "".
     */
    fun getChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString()?.trim() ?: ""
}
