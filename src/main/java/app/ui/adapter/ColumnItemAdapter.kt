/*
 * Binds each column entry to a row showing its name. The selected entry gets a highlight colour
 * and a visible indicator icon, and other entries get a muted colour with the icon hidden.
 */
package app.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.module.bean.SubDataResponse

class ColumnItemAdapter :
    BaseQuickAdapter<SubDataResponse.DataDTO.ColsDTO, BaseViewHolder>(R.layout.inapp_js_fragment_callshow_column_item_layout) {
    override fun convert(holder: BaseViewHolder, item: SubDataResponse.DataDTO.ColsDTO) {
        // TextUtils.isEmpty is also true for null, so such rows get no text, colour or icon
        // update.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_column, item.name)

            val subTag = holder.getView<ImageView>(R.id.iv_sub)
            if (item.isSelected) {
                holder.setTextColor(R.id.tv_column,context.resources.getColor(R.color.color_fe5047))
                subTag.visibility = View.VISIBLE
            } else {
                holder.setTextColor(R.id.tv_column,context.resources.getColor(R.color.color_53555A))
                // INVISIBLE rather than GONE keeps the icon's space, so row layout stays the same
                // either way.
                subTag.visibility = View.INVISIBLE
            }
        }
    }
}
