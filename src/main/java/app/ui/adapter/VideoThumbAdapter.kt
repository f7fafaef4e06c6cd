/*
 * Binds videos from the device media store to grid cells. Each cell fetches its thumbnail
 * synchronously by media id, draws it with rounded corners and writes a seconds label. The cell is
 * marked selected when the item's content URI string equals the CallPhoneVideo preference.
 */
package app.ui.adapter

import android.provider.MediaStore
import android.widget.ImageView
import app.callshow.phone.DialerUtils
import app.common.util.helper.Prefs
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.module.bean.LocalVideo

class VideoThumbAdapter :
    BaseQuickAdapter<LocalVideo, BaseViewHolder>(R.layout.inapp_js_fragment_previewimage_layout) {


    override fun convert(holder: BaseViewHolder, item: LocalVideo) {
        // Only the URI is checked here, but the thumbnail lookup itself uses item.id.
        if (item.contentUri != null) {
            val bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                context.contentResolver,
                item.id,
                MediaStore.Video.Thumbnails.MINI_KIND,
                null
            )
            if (bitmap != null) {
                val requestManager = Glide.with(context).load(bitmap)
                    .transform(RoundedCorners(12))
                val thumb = holder.getView<ImageView>(R.id.iv_thumb)
                requestManager.into(thumb)
            }
        }
        // Duration is treated as milliseconds, and only the seconds within the minute are kept.
        // For example, 65000 gives 65, then 5, shown as 00:05, and 42000 is shown as 00:42.
        val second = item.duration / 1000 % 60
        if (second < 10) {
            holder.setText(R.id.tv_duration, "00:0$second")
        } else {
            holder.setText(R.id.tv_duration, "00:$second")
        }

        // Reset the chosen video when this app is not the default dialer
        if (!DialerUtils.isDefaultDialer(context)){
            Prefs.put("CallPhoneVideo", "")
        }

        // A null contentUri becomes the string "null" here, so it is still compared rather than
        // skipped.
        if (item.contentUri.toString() == Prefs.get("CallPhoneVideo")) {
            holder.setVisible(R.id.iv_selected, true)

        } else {
            holder.setVisible(R.id.iv_selected, false)
        }
    }
}
