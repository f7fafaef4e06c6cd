package app.wardrobe.ui

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.app.main.ui.activity.ContentItem
import org.jetbrains.anko.sdk27.coroutines.onClick

class WardrobePhotoAdapter : BaseQuickAdapter<ContentItem, BaseViewHolder>(R.layout.activity_agreement) {

    /**
     * Gets the tapped row's position and item; while it is null, taps are ignored.
     */
    var callback: ((Int, ContentItem) -> Unit)? = null

    /**
     * Row taps report the position through callback; no selection state is kept here.
     */
    override fun convert(holder: BaseViewHolder, item: ContentItem) {
        // The row layout must contain the ImageView login and the clickable view saasStrArray.
        val ivIcon = holder.getView<ImageView>(R.id.login)
        // The same image shows while loading and on error, so a failed load never leaves the cell
        // empty.
        Glide.with(context).load(item.icon)
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .centerCrop()
            .into(ivIcon)

        holder.getView<View>(R.id.saasStrArray).onClick {
            // Position is read at click time, not bind time, so it reflects moves since binding;
            // a tap on a row being removed (NO_POSITION) is ignored.
            getItemOrNull(holder.adapterPosition)?.let { callback?.invoke(holder.adapterPosition, it) }
        }
    }
}
