/*
 * Plain RecyclerView holder that adds nothing to its wrapped view.
 */
package app.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
