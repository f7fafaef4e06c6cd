package app.ui.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a list held by the caller: subclasses create their holder without
 * arguments (inflating with getViewByRes) and bind each item in convert.
 */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(private val dataList: MutableList<T>?) :
    RecyclerView.Adapter<VH>() {

    lateinit var context: Context
    private var parent: ViewGroup? = null

    abstract fun onCreateViewHolder(): VH

    abstract fun convert(holder: VH?, data: T?, position: Int)

    /** Inflated against the RecyclerView, so the row gets its layout params. */
    fun getViewByRes(layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, parent, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Captured here so that getViewByRes works; calling it before the first onCreateViewHolder
        // throws, because context is still unset.
        context = parent.context
        this.parent = parent
        return onCreateViewHolder()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A null list gives zero items, so binding never happens without a list.
        convert(holder, dataList?.get(position), position)
    }

    override fun getItemCount(): Int = dataList?.size ?: 0
}
