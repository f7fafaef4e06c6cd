/*
 * Lists ContentItem titles with one highlighted row, whose index selectedPosition holds;
 * setSelectedPosition changes it, reports the new row through callback and redraws, and convert
 * styles each row by comparing its adapter position with that index.
 */
package app.wardrobe.ui

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.app.main.ui.activity.ContentItem
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

class SubCategoryAdapter : BaseQuickAdapter<ContentItem, BaseViewHolder>(R.layout.activity_wardrobe) {

    var callback: ((Int, ContentItem) -> Unit)? = null

    /**
     * Starts at 0, so the first row is styled as selected before any call.
     */
    private var selectedPosition: Int = 0

    fun setSelectedPosition(position: Int) {
        // Choosing the current row again does nothing, so callback does not fire twice.
        if (selectedPosition == position) return
        selectedPosition = position
        callback?.invoke(position, getItem(position))
        // A whole-list refresh restyles both the old and the new selected rows.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: ContentItem) {
        val tvTitle = holder.getView<TextView>(R.id.feature_manager)
        // Both branches set every styled property, so a recycled holder never keeps the other
        // state.
        if (holder.adapterPosition == selectedPosition) {
            tvTitle.text = item.title
            tvTitle.setTypeface(null, Typeface.BOLD)
            tvTitle.textColorResource = R.color.material_icon_blue
            holder.setVisible(R.id.topView, true)
            holder.itemView.backgroundColorResource = R.color.selected_value
        } else {
            tvTitle.text = item.title
            tvTitle.setTypeface(null, Typeface.NORMAL)
            tvTitle.textColorResource = R.color.line_bg
            holder.setGone(R.id.topView, true)
            holder.itemView.backgroundColorResource = R.color.scanner_result_status
        }
    }
}
