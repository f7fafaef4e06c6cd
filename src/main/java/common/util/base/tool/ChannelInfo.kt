package common.util.base.tool

import android.content.Context
import com.umeng.commonsdk.utils.UMUtils

/**
 * The release channel: the UMENG_CHANNEL meta-data of the manifest ("" when there is none).
 */
object ChannelInfo {
    fun getChannel(context: Context): String = UMUtils.getChannelByXML(context) ?: ""
}
