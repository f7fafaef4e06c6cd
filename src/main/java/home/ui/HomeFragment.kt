/*
 * Shows a paged, pull-to-refresh list of categories fetched through ApiClient, and switches to a
 * no-network panel when the device is offline or a load fails. initView sets up the RecyclerView,
 * its adapter, the click handlers and the refresh layout. Refresh sets page to 0 and load-more
 * increments it, and both go through refreshNetworkView to loadData. loadData gets a key from
 * AppHelpers.bindSubData, requests one page of 20 entries and merges it into items. The fragment
 * is registered on EventBus from initView until onDestroyView, and it rebinds the list when a
 * "setCallPhone" message arrives.
 */
package home.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.click.ClickBinder
import app.common.util.helper.LogUtil
import app.click.NetworkUtils
import app.common.util.helper.ImmersiveHelper
import app.net.ApiClient
import app.ui.adapter.CategoryAdapter as HomeAdapter
import app.ui.base.BaseFragment
import app.common.AppHelpers
import com.telderix.common.event.EventMessage
import com.data.module.bean.SubDataResponse
import com.renvanor.mvkjjd.telecom.LocalSettingsActivity
import com.app.main.ui.setting.SettingsActivity2
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zz.callshow.fireglare.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import java.util.UUID

class HomeFragment : BaseFragment() {
    /**
     * Every loadData callback overwrites this, and it stays null when the view's lifecycle owner
     * is absent at launch.
     */
    private var job: Job? = null
    /**
     * Holds every page shown so far. Page 0 clears it, later pages append to it, and after each
     * load the same list is handed to adapter.setList.
     */
    private val items = ArrayList<SubDataResponse.DataDTO.ColsDTO>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Zero-based page index sent as "px". A value of 0 marks a refresh and any other value marks a
     * load-more, so two load-mores after a refresh request px=2.
     */
    private var page = 0
    override fun onDestroyView() {
        // Undoes the register call in initView, so onEvent can no longer reach the adapter of a
        // destroyed view.
        EventBus.getDefault().unregister(this)
        // Every load runs in the view's lifecycle scope, which ends them all with the view; job is
        // the latest of them.
        job?.cancel()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // This message reloads nothing; it only rebinds the rows already held by the adapter.
        if (event.message == "setCallPhone") {
            LogUtil.log("update list ${event.message}")
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs from the retry button. When offline it reads toast with !!, so callers pass a non-null
     * value, and true shows a short message instead of finishing the refresh layout.
     */
    fun updateNetworkView(toast: Boolean?) {
        if (NetworkUtils.isNetworkAvailable()) {
            requireView().findViewById<RecyclerView>(R.id.rv_home).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            // Keeps the current page, so a retry after a failed load-more requests that same page
            // again.
            loadData()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_home).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (toast!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private var adapter: HomeAdapter? = null

    override fun initView() {
        ImmersiveHelper.initCallVideo(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_callvideo_top)
        )
        // Registration happens here, once the view exists; onDestroyView removes it.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.rv_home).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        // Created once per view and kept in the field, so onEvent and loadData reach the same
        // instance.
        adapter = HomeAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_home).adapter =
            adapter
        ClickBinder.bind(requireView().findViewById<TextView>(R.id.tv_try_again), object : ClickBinder.OnClickListener {
            override fun onClick() {
                updateNetworkView(true)
            }
        })
        ClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_home_set), object : ClickBinder.OnClickListener {
            override fun onClick() {
                startActivity<SettingsActivity2>()
            }
        })
        ClickBinder.bind(requireView().findViewById<ImageView>(R.id.tv_local_video), object : ClickBinder.OnClickListener {
            override fun onClick() {
                // LocalSettingsActivity opens only from the callback passed to
                // AppHelpers.requestPermissions, together with the permissions it lists.
                AppHelpers.requestPermissions(requireActivity(), *AppHelpers.permissions()) {
                    startActivity<LocalSettingsActivity>()
                }
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The increment happens before the request, so the first load-more after a
                    // refresh sends px=1.
                    page++
                    refreshNetworkView()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 0
                    refreshNetworkView()
                }
            })
    }

    private fun refreshNetworkView() {
        if (NetworkUtils.isNetworkAvailable()) {
            requireView().findViewById<RecyclerView>(R.id.rv_home).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadData()
        } else {

            requireView().findViewById<RecyclerView>(R.id.rv_home).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            // No request runs while offline, so the spinner that started the gesture is stopped
            // here. Page 0 means a refresh was running; any other page means a load-more was.
            if ( page==0){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }else{
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

            }
        }
    }

    /**
     * Reloads the current page and leaves the view visibility as it is.
     */
    override fun onRetry() {
        loadData()
    }

    private fun loadData() {
        // The request starts only inside this callback, whose value is sent as "a".
        AppHelpers.bindSubData(this) {
            // The view's lifecycle scope ends every load with the view, so requireView is not
            // called after the view is gone; a key that arrives once it is gone starts none.
            job = viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                try {
                    // "px" reads page when the coroutine runs, "ps" fixes the page size at 20, and
                    // "tc" is a new 32-character hex UUID, with its dashes removed, on every
                    // request.
                    val params = hashMapOf(
                        "a" to it,
                        "id" to "318633",
                        "px" to page,
                        "ps" to 20,
                        "tc" to UUID.randomUUID().toString().replace("-", "")
                    )
                    val msg = ApiClient(4).apiService().fetch(params)
                    if (msg.data?.cols != null) {
                        var beanList = msg.data?.cols!!

                        // Keeps every column except the hot one, in response order. These columns
                        // go in before the hot column's children, so columns A, hot{x,y}, B yield
                        // A, B, x, y.
                        val list = beanList.filter { it.id != "318629" }
                        // A response without the hot column (e.g. a later page) adds none of it.
                        var hotList = beanList.firstOrNull { it.id == "318629" }?.cols ?: emptyList()
                        // A pull-to-refresh (page 0) starts the list again; a load-more appends.
                        if (page == 0) items.clear()
                        items.addAll(list)
                        // Drop the "美女" category from the hot list
                        for (bean in hotList) {
                            if (bean.name == "美女") {
                                // The minus operator builds a new list, so the loop keeps walking
                                // the original one, and every entry with that name is removed.
                                hotList = hotList - bean
                            }
                        }
                        items.addAll(hotList)
                        adapter?.setList(items)
                        if ( page==0){
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        }else{
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        }
                    }
                } catch (e: Exception) {
                    // The catch cannot tell which gesture started the load, so it stops both
                    // spinners.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run { finishRefresh(); finishLoadMore() }
                    // Any failure (network, timeout, bad response) but the view's own cancellation
                    // switches to the no-network view, whose retry loads again.
                    when (e) {
                            // A CancellationException matches no branch, so a cancelled load
                            // leaves the views unchanged.
                            !is CancellationException->{
                                // Hides rv_home as refreshNetworkView does, so a retry shows it
                                // again.
                                requireView().findViewById<RecyclerView>(R.id.rv_home).visibility=View.GONE
                                requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility=View.VISIBLE
                                return@launch
                            }
                    }
                }
            }
        }
    }
}
