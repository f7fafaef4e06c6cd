/*
 * Binds each image source string to a list row. Glide loads it center-cropped into the row's image
 * view, using the same placeholder and error image. The row's delete icon passes the holder's
 * current position to the OnDeleteListener that was set last. The adapter never removes items
 * itself; that is left to the listener.
 */
package app.wardrobe.ui

import android.view.View
import android.widget.ImageView
import app.click.ClickBinder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zz.callshow.fireglare.R

class SelectedImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.zxh_item_call_dialog) {

    private var deleteListener: OnDeleteListener? = null

    override fun convert(holder: BaseViewHolder, item: String) {
        val options: RequestOptions =
            RequestOptions().centerCrop()
                .placeholder(R.mipmap.glide_error_img)
                .error(R.mipmap.glide_error_img)
        Glide.with(context).load(item).apply(options)
            .into(holder.getView<ImageView>(R.id.iv))
        ClickBinder.bind(holder.getView<View>(R.id.iv_selected_delete), object : ClickBinder.OnPickListener {
            override fun onPick() {
                if (deleteListener != null) {
                    // adapterPosition is read when the tap happens, not at bind time, so it
                    // follows later moves; it can be RecyclerView.NO_POSITION (-1) while the row
                    // is being removed.
                    deleteListener?.delete(holder.adapterPosition)
                }
            }
        })
    }

    fun setOnDeleteListener(listener: OnDeleteListener?) {
        deleteListener = listener
    }

    interface OnDeleteListener {
        fun delete(position: Int)
    }
}
