/*
 * Binds a sectioned list of ContentItem entries: header rows show a title, and item rows are
 * single-select title chips. A tap stores the row's adapter position in selectedPosition and
 * reports it through onItemSelectListener. It then redraws the whole list so that only that row
 * takes the selected colours.
 */
package app.wardrobe.ui

import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.app.main.ui.activity.ContentItem
import com.zz.callshow.fireglare.R

import app.click.ClickBinder
import app.click.dp
import androidx.core.content.ContextCompat

class ItemSelectAdapter(data: MutableList<ContentItem>) :
    BaseSectionQuickAdapter<ContentItem, BaseViewHolder>(
        R.layout.item_title_item_select, R.layout.item_item_select, data
    ) {
    /**
     * -1 means no row is selected, because no adapter position equals it.
     */
    var selectedPosition = -1

    var onItemSelectListener: ((position: Int, item: ContentItem, isSelect: Boolean) -> Unit)? =
        null
    override fun convert(holder: BaseViewHolder, item: ContentItem) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.text = item.title
        if (selectedPosition == holder.adapterPosition) {
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            tvTitle.setBackgroundResource(R.drawable.select_bg)
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTitleTextColor))
            tvTitle.setBackgroundResource(R.drawable.unselect_bg)
        }
        // The last item gets extra bottom space
        if (holder.adapterPosition == data.size - 1) {
            // data.size includes header rows, so the 95dp bottom margin goes to whichever row is
            // last overall, header or not.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(5f.dp, 10f.dp, 5f.dp, 95f.dp)
            tvTitle.layoutParams = params
        } else {
            // This branch sets a zero bottom margin explicitly because a recycled view may still
            // carry the last row's 95dp margin.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(5f.dp, 10f.dp, 5f.dp, 0f.dp)
            tvTitle.layoutParams = params
        }
        ClickBinder.bind(tvTitle, object : ClickBinder.OnPickListener {
            override fun onPick() {
                selectedPosition = holder.adapterPosition
                onItemSelectListener?.invoke(
                    holder.adapterPosition,
                    getItem(holder.adapterPosition),
                    selectedPosition == holder.adapterPosition
                )
                // Rebinding every row is what clears the previous row's selected colours.
                notifyDataSetChanged()
            }
        })
    }

    override fun convertHeader(helper: BaseViewHolder, item: ContentItem) {
        helper.setText(R.id.tvTitleHeader, item.title)
    }

}
