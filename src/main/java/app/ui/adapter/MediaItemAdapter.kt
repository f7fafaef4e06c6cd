/*
 * Binds remote video entries to grid cells. Each cell loads the preview image with rounded corners
 * and shows the nm text. A selected marker appears when the item's url, mapped to a local path,
 * equals the value stored under the CallPhoneVideo preference.
 */
package app.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import app.callshow.phone.DialerUtils
import app.common.util.helper.Prefs
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import app.storage.file.util.FileUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.api.bean.VideoResponse

class MediaItemAdapter : BaseQuickAdapter<VideoResponse.DataDTO, BaseViewHolder>(R.layout.inapp_js_fragment_callphonevideo_item_layout) {


    override fun convert(holder: BaseViewHolder, item: VideoResponse.DataDTO) {
        val thumb = holder.getView<ImageView>(R.id.iv_thumb)
        if (!TextUtils.isEmpty(item.pvurl)) {
            Glide.with(context)
                .load(item.pvurl)
                .transform(RoundedCorners(12))
                .into(thumb)
        }
        if (!TextUtils.isEmpty(item.nm)) {
            holder.setText(R.id.tv_duration, item.nm)
        }

        // Reset the chosen video when this app is not the default dialer
        if (!DialerUtils.isDefaultDialer(context)){
            // Runs on every bind, before the comparison below, so the marker is checked against
            // the cleared value.
            Prefs.put("CallPhoneVideo", "")
        }
        val path = FileUtils.toLocalPath(item.url)
        if (path == Prefs.get("CallPhoneVideo")) {
            holder.setVisible(R.id.iv_selected, true)

        } else {
            holder.setVisible(R.id.iv_selected, false)
        }
    }
}
