/*
 * Binds each category row: it shows the category name, sets up a nested three-column grid with its
 * own MediaItemAdapter, and links "view all" to CategoryVideoActivity. convert hands the row's id
 * and the new child adapter to getVideoList. getVideoList waits for requestToken to supply a
 * token, then launches a main-thread coroutine that loads the first videos and fills that grid.
 * The job field is shared by every row.
 */
package app.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.common.util.helper.LogUtil
import app.common.requestToken
import app.net.ApiService
import app.net.RetrofitClient
import com.browse.video.category.page.CategoryVideoActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.module.bean.SubDataResponse as CategoryBean
import com.data.api.bean.VideoResponse as VideoListBean
import com.renvanor.mvkjjd.telecom.VideoListActivity
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CategoryAdapter : BaseQuickAdapter<CategoryBean.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_video_category) {
    /**
     * Overwritten by each getVideoList call, so it holds only the most recently launched request.
     */
    private var job: Job? = null

    override fun convert(holder: BaseViewHolder, item: CategoryBean.DataDTO.ColsDTO) {
        holder.setText(R.id.tv_category_name, item.name)
        // A fresh child adapter is made on every bind, so a recycled row starts empty until its
        // own request returns.
        val adapter = MediaItemAdapter()
        holder.getView<RecyclerView>(R.id.video_category_media).layoutManager =
            GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false)
        holder.getView<RecyclerView>(R.id.video_category_media).adapter = adapter
        holder.getView<TextView>(R.id.tv_view_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, CategoryVideoActivity::class.java)
                intent.putExtra("subid", item.id)
                intent.putExtra("name", item.name)
                context.startActivity(intent)
            }
        })
        // When the id is null, no fetch runs and the grid stays empty, though "view all" still
        // sends the null id.
        if (item.id != null) {
            getVideoList(item.id!!, adapter)
        }
    }

    fun getVideoList(id: String, adapter: MediaItemAdapter) {
        requestToken(this) { t ->
            job = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params: MutableMap<String, Any> = HashMap()
                    params["a"] = t
                    params["id"] = id
                    // Page index 0 with page size 3; the same two values are passed to
                    // VideoListActivity on click.
                    params["px"] = 0
                    params["ps"] = 3
                    // tc is a new random UUID per request with its hyphens removed, giving 32 hex
                    // characters.
                    val udid = UUID.randomUUID().toString()
                    params["tc"] = udid.replace("-", "")
                    val serVers: ApiService = RetrofitClient(4).createService()
                    val obj: VideoListBean = serVers.getVideoList(params)
                    // Missing data ends the coroutine without touching the child adapter.
                    if (obj.data == null) {
                        return@launch
                    }
                    adapter.setNewInstance(obj.data as MutableList<VideoListBean.DataDTO>)
                    adapter.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            // Opens the player list with the whole fetched list, the tapped
                            // position, the category id and the 0 and 3 paging values.
                            VideoListActivity.start(
                                context,
                                obj.data as MutableList<VideoListBean.DataDTO>,
                                position,
                                id,
                                0,
                                3
                            )
                        }
                    })
                } catch (e: Exception) {
                    // Network, parsing or cast failures are only logged, leaving the grid
                    // unfilled.
                    LogUtil.e(e.toString())
                }
            }
        }
    }
}
