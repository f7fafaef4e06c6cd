/*
 * Uses the same binding as the remote video grid, but requests the preview image through
 * ImageProvider. Rounded corners are set on that request before it is loaded into the thumbnail.
 * The selected marker appears when the local path of the item's url matches the stored
 * CallPhoneVideo preference.
 */
package app.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import app.callshow.phone.DialerUtils
import app.common.util.helper.Prefs
import com.chad.library.adapter.base.BaseQuickAdapter
import app.picture.request.ImageProvider
import app.storage.file.util.FileUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.api.bean.VideoResponse

class PreviewItemAdapter : BaseQuickAdapter<VideoResponse.DataDTO, BaseViewHolder>(R.layout.inapp_js_fragment_previewimage_layout) {


    override fun convert(holder: BaseViewHolder, item: VideoResponse.DataDTO) {
        val thumb = holder.getView<ImageView>(R.id.iv_thumb)
        if (!TextUtils.isEmpty(item.pvurl)) {
            val request = ImageProvider.get()
                .load(item.pvurl)
            request.transform(RoundedCorners(12))
            request.into(thumb)
        }
        if (!TextUtils.isEmpty(item.nm)) {
            holder.setText(R.id.tv_duration, item.nm)
        }
        // Reset the chosen video when this app is not the default dialer
        if (!DialerUtils.isDefaultDialer(context)){
            // Happens on each bind, ahead of the match below, so the match uses the cleared
            // preference.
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
