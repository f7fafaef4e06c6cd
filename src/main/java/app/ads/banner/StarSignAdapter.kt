/*
 * Binds each StarSign to a list row showing its icon, name and date range. It marks the row whose
 * position matches the saved one-based star_position value. For example, a stored 3 shows
 * ssi_select only at adapter position 2. The preference is read on every bind, so moving the mark
 * needs those rows to be rebound.
 */
package app.ads.banner

import app.common.util.helper.Prefs
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.star.fortune.bean.StarSign

class StarSignAdapter :
    BaseQuickAdapter<StarSign, BaseViewHolder>(
        R.layout.activity_star_sele_initem
    ) {
    /**
     * The nullable item fields are forced with !!, so a null icon, name or dateRange throws.
     */
    override fun convert(holder: BaseViewHolder, item: StarSign) {
        holder.apply {
            setImageResource(R.id.ssi_star_select_item_icon, item.iconRes!!)
            setText(R.id.ssi_star_select_item_name, item.name!!)
            setText(R.id.ssi_star_select_item_classify, item.dateRange!!)

            // SP讀取上次選擇（從1起算），如果SP是此Pos，顯示R.id.ssi_select
            setVisible(R.id.ssi_select, adapterPosition == Prefs.getInt("star_position") - 1)
        }
    }

}
