/*
 * Pages one category's videos into a single list shared by the grid adapter and the pager.
 * loadVideos fetches a token, requests page videos.size / 10, appends the result and marks the end
 * when a page comes back short. Reaching the bottom starts the next load unless one is running or
 * the end was reached. onRestart works out hasMore again from the list size.
 */
package com.browse.video.category.page

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.requestToken
import app.net.ApiService
import app.net.RetrofitClient
import app.ui.adapter.MediaItemAdapter
import com.data.api.bean.VideoResponse
import com.renvanor.mvkjjd.telecom.VideoListActivity
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * All videos of one category ("view all" on a feed row, extras "subid" and "name"): a three-column
 * grid loaded ten at a time as it is scrolled to the end; a tap opens the pager on the same list.
 */
class CategoryVideoActivity : BaseActivity() {

    /**
     * Handed to the adapter as its data, so addAll followed by notifyDataSetChanged shows the new
     * rows.
     */
    private val videos = ArrayList<VideoResponse.DataDTO>()
    private val adapter = MediaItemAdapter()
    private var subId: String? = null
    /**
     * Cleared once a page returns fewer than PAGE_SIZE videos.
     */
    private var hasMore = true
    /**
     * True while a request is pending, so repeated scroll callbacks at the bottom start only one
     * load.
     */
    private var loading = false
    private var job: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_category_video
    }

    override fun initViews(savedInstanceState: Bundle?) {
        subId = intent.getStringExtra("subid")
        findViewById<TextView>(R.id.tv_category_title).text = intent.getStringExtra("name")
        val list = findViewById<RecyclerView>(R.id.rv_category_video)
        list.layoutManager = GridLayoutManager(this, 3)
        adapter.setNewInstance(videos)
        list.adapter = adapter
        loadVideos()
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_category_back).setOnClickListener { finish() }
        // The last argument is the zero-based index of the last page loaded: 25 videos give 24 /
        // 10 = 2.
        adapter.setOnItemClickListener { _, _, position ->
            VideoListActivity.start(this, videos, position, subId, (videos.size - 1) / PAGE_SIZE)
        }
        findViewById<RecyclerView>(R.id.rv_category_video).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list cannot move further down.
                if (!recyclerView.canScrollVertically(1) && hasMore && !loading) {
                    loadVideos()
                }
            }
        })
    }

    private fun loadVideos() {
        // Without a subid nothing is requested, and loading stays false.
        val id = subId ?: return
        loading = true
        requestToken(this) { t ->
            job = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params: MutableMap<String, Any> = HashMap()
                    params["a"] = t
                    params["id"] = id
                    // Zero-based page index: 20 loaded videos request page 2, the third.
                    params["px"] = videos.size / PAGE_SIZE
                    params["ps"] = PAGE_SIZE
                    // A fresh random UUID without dashes is sent with every request.
                    params["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val service: ApiService = RetrofitClient(4).createService()
                    // A missing data field counts as an empty page, which ends paging.
                    val data = service.getVideoList(params).data ?: emptyList()
                    // A short page, for example 7 of 10, means the server has no more.
                    if (data.size < PAGE_SIZE) hasMore = false
                    videos.addAll(data)
                    adapter.notifyDataSetChanged()
                } catch (ignored: Exception) {
                }
                // Reached after success or a caught exception, so a failed page is tried again on
                // the next scroll to the bottom.
                loading = false
            }
        }
    }

    /**
     * On return, a size that is a multiple of 10 (30, or 0) allows another load, while 27 marks
     * the end.
     */
    override fun onRestart() {
        super.onRestart()
        // The pager appends the pages it loads to this same list.
        hasMore = videos.size % PAGE_SIZE == 0
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Cancels the last launched page request so it stops with the screen.
        job?.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Used for both the px/ps request values and the end-of-list checks.
         */
        private const val PAGE_SIZE = 10
    }
}
