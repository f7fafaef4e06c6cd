/*
 * Shows each string item as the text of a single row, with no click handling of its own.
 */
package app.ui.adapter

import app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TextItemAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.tv_text_7
    ) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_text, item)
    }
}
