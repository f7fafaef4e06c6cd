/*
 * Shows a full-screen vertical feed of videos handed over through start, one video per page, and
 * auto-plays each page as it settles. Near the end of the list it fetches the next page and
 * appends it. A tap on an item's buttons stores an action type and that item, checks the network
 * and storage permission, and downloads the video. It then splits the audio with CallSeparator and
 * goes on to set a ringtone, set the call screen, or confirm the download. The shared fields
 * currentHolder, currentVideo and actionType tie these asynchronous callbacks back to the item
 * that started them. updateClickStatus redraws that item's overlay from the Prefs flags
 * "VideoClick" and "CallPhoneVideo".
 */
package com.renvanor.mvkjjd.telecom

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.common.core.player.VideoPlayerView
import com.telderix.app.ui.base.BaseActivity
import com.telderix.common.event.EventMessage
import com.data.api.bean.VideoResponse
import com.umeng.analytics.MobclickAgent
import com.zz.callshow.fireglare.R

import app.callshow.phone.CallSeparator
import app.common.util.helper.CallPermissions
import app.click.ClickBinder
import app.click.HistoryManager
import app.common.util.helper.ImmersiveHelper
import app.common.util.helper.LogUtil
import app.common.util.helper.MessageHelper
import app.click.NetworkUtils
import app.common.util.helper.Prefs
import app.click.RingtoneSetter
import app.dialog.call.view.SetCallDialog
import app.download.video.task.DownloadListener
import app.download.video.task.DownloadTask
import app.download.video.task.VideoDownloader
import com.bumptech.glide.Glide
import app.net.ApiClient
import app.common.AppHelpers
import app.common.requestToken
import app.ui.adapter.base.BaseRecyclerAdapter
import app.ui.adapter.ItemViewHolder

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class VideoListActivity : BaseActivity() {
    /**
     * One of "ring", "call", "download" or "video", set by startAction. checkPermissionAndAct,
     * dispatchAction and showSetCallDialog read it later, so it must stay unchanged until the flow
     * ends. It is null before the first tap.
     */
    private var actionType: String? = null
    /**
     * The three request codes let onActivityResult tell apart which screen has returned.
     */
    private val requestCodeStorage = 100
    private val requestCodeWriteSettings = 101
    private val requestCodeVideo = 102
    /**
     * Both permissions must be held before any download starts. checkPermissionAndAct and the
     * "download" branch of dispatchAction check them.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )


    /**
     * The running page request. The scroll listener skips a new fetch while it is active, so only
     * one page loads at a time.
     */
    private var loadJob: Job? = null
    private var snapHelper: PagerSnapHelper? = null
    /**
     * Set only in onPause, so onResume resumes playback after a real pause and not on the first
     * resume after creation.
     */
    private var wasPaused=false
    /**
     * Index of the last page that settled. It starts at 0 whatever startPosition is, so the first
     * settle on any other index counts as a change.
     */
    private var selectedPosition: Int = 0
    private var layoutManager: LinearLayoutManager? = null
    private var videoAdapter: VideoAdapter? = null
    private var currentHolder: VideoViewHolder? = null
    private var currentVideo: VideoResponse.DataDTO? = null
    /**
     * Cleared by loadVideoList once a page comes back shorter than pageSize. After that no more
     * pages are requested.
     */
    private var hasMore = true

    /**
     * Values are passed from start to the next instance through static fields, not intent extras.
     * videoList is the caller's own list object, so pages appended here also appear in that list.
     */
    companion object {
        private var startPosition = 0
        private var videoList: MutableList<VideoResponse.DataDTO>? = null
        private var page = 0
        private var categoryId: String? = ""
        private var pageSize = 10

        /**
         * Fills the static fields before launching. page is the index of the last page already in
         * videoList, and the first fetch here asks for page + 1.
         */
        fun start(
            context: Context,
            videoList: MutableList<VideoResponse.DataDTO>?,
            startPosition: Int = 0,
            categoryId: String? = "",
            page: Int = 0,
            pageSize: Int = 10
        ) {
            val intent = Intent(context, VideoListActivity::class.java)
            Companion.startPosition = startPosition
            Companion.videoList = videoList
            Companion.categoryId = categoryId
            Companion.page=page
            Companion.pageSize=pageSize
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.zx_activity_video_list
    }

    override fun initViews(savedInstanceState: Bundle?) {
        //沉浸式状态栏
        ImmersiveHelper.setPadding(this,findViewById<RelativeLayout>(R.id.rl_video_top))
        ImmersiveHelper.setLightMode(this,false)
        // 整页吸附滑动
        snapHelper = PagerSnapHelper()
        // One item settles per swipe. The scroll listener asks this helper which view is centred.
        snapHelper!!.attachToRecyclerView(findViewById<RecyclerView>(R.id.rcv_video_list))
        // 初始化 RecyclerView 适配器
        videoAdapter = VideoAdapter(videoList)
        findViewById<RecyclerView>(R.id.rcv_video_list).apply {
            // Vertical scrolling follows the enabled state of ll_back. downloadVideo disables
            // ll_back while a file downloads, so the feed stays frozen on the item being
            // processed.
            layoutManager = object : LinearLayoutManager(this@VideoListActivity) {
                override fun canScrollVertically(): Boolean {
                    return this@VideoListActivity.findViewById<LinearLayout>(R.id.ll_back).isEnabled
                }
            }.also { this@VideoListActivity.layoutManager = it }
            adapter = videoAdapter
        }

        // 滑动到指定位置
        findViewById<RecyclerView>(R.id.rcv_video_list).scrollToPosition(startPosition)
        // 点击返回关闭
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }

        // 调节音量
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
          // Muting only toggles while online. The choice is kept in the "isNoVoice" pref. Any
          // exception from setVolume is swallowed, which leaves both the icon and the pref
          // unchanged.
          if (NetworkUtils.isNetworkAvailable()) {
              try {
                  if (Prefs.getBoolean("isNoVoice")) {
                      VideoPlayerView.setVolume(1)
                      // 有声图标
                      findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_sound_on)
                      Prefs.put("isNoVoice", false)
                  } else {
                      VideoPlayerView.setVolume(0)
                      // 静音图标
                      findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_sound_off)
                      Prefs.put("isNoVoice", true)
                  }
              } catch (ignored: Exception) {
              }
          }else{
              Toast.makeText(this,"网络连接异常！",Toast.LENGTH_LONG).show()
          }
        }
        // Applies the stored mute state on entry so the icon matches. setVolume is called on the
        // class, not on one player.
        if (Prefs.getBoolean("isNoVoice")) {
            VideoPlayerView.setVolume(0)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_sound_off)
        } else {
            VideoPlayerView.setVolume(1)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_sound_on)
        }
    }

    override fun initListeners() {
        findViewById<RecyclerView>(R.id.rcv_video_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only a scroll that has come to rest is handled, so each settled page is
                // processed once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 当前吸附停留的条目
                    val snapView = snapHelper!!.findSnapView(layoutManager)!!
                    val position = recyclerView.getChildAdapterPosition(snapView)
                    if (selectedPosition != position) {
                        // Stops the previous page's player before the newly settled one starts.
                        Jzvd.releaseAllVideos()
                        val viewHolder =
                            recyclerView.getChildViewHolder(snapView) as? VideoViewHolder
                        if (viewHolder != null) {
                            // 自动播放视频
                            // 检查网络是否可用
                            if (NetworkUtils.isNetworkAvailable()) {
                                // 网络连接正常，开始播放视频
                                viewHolder.videoPlayer.startVideo()
                            } else {
                                // 显示网络连接异常提示
                                Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                            }
                            // The settled page becomes the action target. This undoes any
                            // overwrite by convert for a prefetched neighbour.
                            currentVideo=videoList?.get(position)
                            currentHolder=viewHolder
                        }
                        // The next page is requested when the second-to-last item settles. For
                        // example, with 10 items loaded, reaching index 8 asks for page page+1;
                        // hasMore stops further requests once a page returns fewer than pageSize items.
                        if (position == videoList!!.size - 2) {
                            // page is advanced before the request. The catch in loadVideoList
                            // steps it back, so the next attempt asks for the same page.
                            if (hasMore && loadJob?.isActive != true){
                                page++
                            loadVideoList()
                            }
                        }
                    }
                    // Updated even when the settled view is not a VideoViewHolder, so the same
                    // position does not trigger again.
                    selectedPosition = position
                }
            }
        })
    }

    inner class VideoAdapter(dataList: MutableList<VideoResponse.DataDTO>?) :
        BaseRecyclerAdapter<VideoResponse.DataDTO, VideoViewHolder>(dataList) {
        /**
         * Each holder inflates its own item layout, and VideoViewHolder looks up its views once.
         */
        override fun onCreateViewHolder(): VideoViewHolder {
            return VideoViewHolder(getViewByRes(R.layout.zx_item_video_detail))
        }

        override fun convert(holder: VideoViewHolder?, data: VideoResponse.DataDTO?, position: Int) {
            // Binding also overwrites currentHolder and currentVideo, so after a bind they name
            // the most recently bound item, which may be a prefetched neighbour rather than the
            // page on screen; each tap below points them back at its own item first.
            currentHolder=holder
            currentVideo=data
            // Each item fills the whole RecyclerView, so the snap helper pages exactly one video
            // per screen.
            holder?.itemView!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Preview sets "VideoClick" to true, which makes updateClickStatus show the set layout
            // for this item.
            ClickBinder.bind(holder.showText, object : ClickBinder.OnPickListener {
                override fun onPick() {
                    currentHolder=holder
                    currentVideo=data
                    if (NetworkUtils.isNetworkAvailable()) {
                        MobclickAgent.onEvent(this@VideoListActivity,"yl")
                        Prefs.put("VideoClick",true)
                        updateClickStatus()
                    }
                    else{
                        Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                    }
                }
            })
            ClickBinder.bind(holder.downloadText, object : ClickBinder.OnPickListener{
                override fun onPick() {
                    startAction("download", holder, data)
                }
            })
            ClickBinder.bind(holder.ringZzText) { startAction("ring", holder, data) }
            // Both the refuse and the accept icon start the same "call" flow as the set button.
            ClickBinder.bind(holder.refuseImage, object : ClickBinder.OnPickListener{
                override fun onPick() {
                    startAction("call", holder, data)
                }
            })
            ClickBinder.bind(holder.acceptImage, object : ClickBinder.OnPickListener{
                override fun onPick() {
                    startAction("call", holder, data)
                }
            })
            ClickBinder.bind(holder.setText, object : ClickBinder.OnPickListener{
                override fun onPick() {
                    MobclickAgent.onEvent(this@VideoListActivity,"szldx")
                    startAction("call", holder, data)
                }
            })
            // currentHolder was just pointed at this holder, so this draws the overlay for the
            // item being bound.
            updateClickStatus()
            // Flips "VideoClick" for this item. updateClickStatus disables bgImage while a
            // download runs and for the video already set, so taps there do nothing.
            holder.bgImage.setOnClickListener {
                currentHolder=holder
                currentVideo=data
                if (Prefs.getBoolean("VideoClick")){
                    Prefs.put("VideoClick",false)
                }else{
                    Prefs.put("VideoClick",true)
                }
                updateClickStatus()
            }

            // currentVideo equals data at this point, since it was assigned at the top of convert.
            holder.nameText.text=currentVideo?.nm
            holder.videoPlayer.setUp(
                currentVideo?.url,
                currentVideo?.nm,
                0
            )
            Glide.with(context).load(currentVideo?.pvurl).into(holder.videoPlayer.bgImage)
            Jzvd.setVideoImageDisplayType(1)
            // Only the item at startPosition plays on bind; the others start when they settle.
            // This also happens whenever that position is bound again, for example after
            // notifyDataSetChanged.
            if (startPosition == position) {
                if (NetworkUtils.isNetworkAvailable()) {
                    holder.videoPlayer.startVideo()
                } else {
                    Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                }
            }
        }

        /**
         * The action type and the tapped item are kept on the activity because permission results,
         * download callbacks and dialogs all resume the flow later and read them from there.
         */
        private fun startAction(type: String, holder: VideoViewHolder, data: VideoResponse.DataDTO?){
            currentHolder = holder
            currentVideo = data
            actionType = type
            checkPermissionAndAct()
        }

    }

    /**
     * Holds the views of one page. updateClickStatus switches showLayout and showRightLayout
     * against setLayout.
     */
    inner class VideoViewHolder(rootView: View) :
        ItemViewHolder(rootView) {
        val rootView: View = itemView

        val nameText: TextView= itemView.findViewById(R.id.tv_video_name)
        val bgImage: ImageView = itemView.findViewById(R.id.iv_bg)
        val videoPlayer: VideoPlayerView = itemView.findViewById(R.id.jz_video)
        val showText: TextView=itemView.findViewById(R.id.tv_show)
        val videoZzText: TextView=itemView.findViewById(R.id.tv_video_zz)
        val ringZzText: TextView=itemView.findViewById(R.id.tv_ring_zz)
        val downloadText: TextView=itemView.findViewById(R.id.tv_downlaod_video)
        val refuseImage: ImageView=itemView.findViewById(R.id.iv_refuse)
        val acceptImage: ImageView=itemView.findViewById(R.id.iv_accept)
        val setText: TextView=itemView.findViewById(R.id.tv_set)
        val showLayout: RelativeLayout=itemView.findViewById(R.id.rl_show)
        val showRightLayout: LinearLayout=itemView.findViewById(R.id.ll_show_right)
        val setLayout: LinearLayout=itemView.findViewById(R.id.ll_set)
    }

    /**
     * While ll_back is disabled during a download, the back key is consumed by returning true, so
     * the activity cannot be left mid-download.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<LinearLayout>(R.id.ll_back).isEnabled) {
                return super.dispatchKeyEvent(event)
            } else {
                return true
            }
        } else {
            return super.dispatchKeyEvent(event)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.i("setdefault callback $resultCode")
        if (requestCode == requestCodeStorage) {
            if (resultCode == Activity.RESULT_OK) {
                showSetCallDialog()
            } else {
                showGuideDialog()
            }
        } else if (requestCode == requestCodeWriteSettings) {
            // The result code is not used here. The grant is read straight from
            // Settings.System.canWrite.
            if (Settings.System.canWrite(this)) {
                setVideoRingtone()
            } else {
                showGuideDialog()
            }
        } else if (requestCode == requestCodeVideo) {
            updateClickStatus()
            invokeSetCallPhone()
        }
    }

    /**
     * loadJob runs in its own CoroutineScope, which is not tied to this activity, so it is
     * cancelled here. All players are also released.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("video list onDestroy")
        if (loadJob != null) {
            loadJob?.cancel()
            loadJob = null
        }
        Jzvd.releaseAllVideos()
    }


    @SuppressLint("CheckResult")
    private fun checkPermissionAndAct() {
        // Every branch below either downloads or opens a screen that needs the network, so the
        // check comes first.
        if (!NetworkUtils.isNetworkAvailable()) {
            // 没有网络
            Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        // With storage permission, every download-type action first downloads, and the
        // post-download callbacks then call dispatchActionIfAlive to continue. Without permission,
        // the permission is asked for first and the video downloaded afterwards, so no action goes
        // on with a file that is not there.
        if (AppHelpers.hasPermissions( *storagePermissions)) {

            when (actionType) {
                "ring" -> {
                    downloadVideo()
                }
                "call" -> {
                    downloadVideo()
                }
                "download" -> {
                    downloadVideo()
                }
                "video" -> {
                    // "video" needs no download. It opens LocalSettingsActivity, and its result
                    // comes back through requestCodeVideo.
                    val intent = Intent(
                        this@VideoListActivity,
                        LocalSettingsActivity::class.java
                    )
                    startActivityForResult(intent, requestCodeVideo)
                }
            }

        } else {
            // actionType is kept, so after the grant and the download, dispatchAction still
            // continues with the tapped action.
            AppHelpers.requestPermissions(this, *storagePermissions) { downloadVideo() }
        }
    }

    /**
     * Download and audio-split callbacks can arrive after the user leaves. Nothing continues once
     * the activity is finishing, so no dialog opens on a closing window.
     */
    private fun dispatchActionIfAlive() {
        if (isFinishing) return
        dispatchAction()
    }

    /**
     * Chooses the next step once the video file exists. "ring" and "call" open their settings
     * flows. "download" checks permission again before reporting success.
     */
    private fun dispatchAction() {
        when (actionType) {
            "ring" -> showRingSettings()
            "call" -> showCallSettings()
            "download"->{
                if (AppHelpers.hasPermissions( *storagePermissions)){
                    MessageHelper.showMessage("下载成功")
                }else{
                    AppHelpers.requestPermissions(
                        this,
                        *storagePermissions
                    ) {
                        downloadVideo()
                    }
                }
            }
        }
    }
    /**
     * Downloads currentVideo's url. Those fields must already point at the tapped item, which
     * startAction or the scroll listener ensures.
     */
    private fun downloadVideo(){
            VideoDownloader.download(currentVideo?.url,object :DownloadListener{
                override fun onPrepare(task: DownloadTask?) {
                    LogUtil.i("download onPrepare")
                }

                override fun onStart(task: DownloadTask?) {
                    LogUtil.i("download onStart")
                    // Locks the page: ll_back is disabled, which also stops scrolling and the back
                    // key. bgImage is disabled too, and the progress panel ll_download is shown.
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_back).isEnabled=false
                        currentHolder?.bgImage?.isEnabled=false
                        findViewById<LinearLayout>(R.id.ll_download).visibility=View.VISIBLE
                    }
                }

                override fun onDownloading(task: DownloadTask?) {
                    LogUtil.i("download onDownloading")
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_back).isEnabled=false
                        currentHolder?.bgImage?.isEnabled=false
                        // The progress text uses toInt, which drops any fraction, so a percent of
                        // 57.9 shows as 57%.
                        findViewById<TextView>(R.id.tv_load_percent).text="${task?.percent?.toInt()}%"
                    }
                }

                override fun onCompleted(task: DownloadTask?) {
                    LogUtil.i("download onCompleted")
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_back).isEnabled=true
                        currentHolder?.bgImage?.isEnabled=true
                        findViewById<LinearLayout>(R.id.ll_download).visibility=View.GONE
                        // The unlock happens before the split, so the UI is free again even if
                        // separation fails. The call key and ring key are both derived from the
                        // same url. Only a successful split continues the action.
                        CallSeparator.separateAudio(VideoDownloader.getCallKey(currentVideo?.url), VideoDownloader.getRingKey(currentVideo?.url),object :CallSeparator.ResultListener{
                            override fun onResult(isSuccess: Boolean?) {
                                if (isSuccess!!){
                                    dispatchActionIfAlive()
                                }
                                else{
                                    Toast.makeText(this@VideoListActivity,"视频处理失败！",Toast.LENGTH_LONG).show()
                                }
                            }

                        })
                    }
                }

                // Error, pause and cancel only unlock the UI and hide the panel. The pending
                // action is not continued, so the user must tap again.
                override fun onError(task: DownloadTask?, errorCode: Int) {
                    LogUtil.i("download onError")
                    runOnUiThread {
                        if (!NetworkUtils.isNetworkAvailable()){
                            Toast.makeText(this@VideoListActivity,"网络连接异常！",Toast.LENGTH_LONG).show()
                        }
                        findViewById<LinearLayout>(R.id.ll_back).isEnabled=true
                        currentHolder?.bgImage?.isEnabled=true
                        findViewById<LinearLayout>(R.id.ll_download).visibility=View.GONE
                    }
                }

                override fun onPause(task: DownloadTask?) {
                    LogUtil.i("download onPause")
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_back).isEnabled=true
                        currentHolder?.bgImage?.isEnabled=true
                        findViewById<LinearLayout>(R.id.ll_download).visibility=View.GONE
                    }
                }

                override fun onCancel(task: DownloadTask?) {
                    LogUtil.i("download onCancel")
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_back).isEnabled=true
                        currentHolder?.bgImage?.isEnabled=true
                        findViewById<LinearLayout>(R.id.ll_download).visibility=View.GONE
                    }
                }

                // The file is already there, so no lock or progress is shown and the flow
                // continues at once.
                override fun onAlreadyDownload() {
                    LogUtil.i("download onAlreadyDownload")
                    dispatchActionIfAlive()
                }
            })
    }

    /**
     * On confirm, the ring key is always stored under "CallShowRing". For "call", the video is
     * added to history only if no entry has the same id. Its call key is stored under
     * "CallPhoneVideo" and "VideoClick" is reset. The item is then redrawn, so updateClickStatus
     * shows it as set, and setCallPhone is posted.
     */
    private fun showSetCallDialog() {
        val setCallDialog = SetCallDialog(this)
        setCallDialog.setOnConfirmListener(object :SetCallDialog.Callback{
            override fun onConfirm() {
                Prefs.put("CallShowRing",VideoDownloader.getRingKey(currentVideo?.url))
                var hasHistory = false
                when(actionType){
                    "call"->{
                        hasHistory=HistoryManager.getHistoryList().any { it.id==currentVideo?.id }
                        if (!hasHistory){
                            // The entry is added with selected set to false, whatever it was on
                            // the feed item.
                            currentVideo?.selected=false
                            HistoryManager.addHistory(currentVideo!!)
                        }
                        Prefs.put("CallPhoneVideo",VideoDownloader.getCallKey(currentVideo?.url))
                        Prefs.put("VideoClick",false)
                        updateClickStatus()
                        invokeSetCallPhone()
                    }
                    "ring"->{
                    }
                }

            }

        })
        setCallDialog.show()
    }
    /**
     * Shown when the storage or write-settings step is refused. Confirming still posts
     * setCallPhone.
     */
    private fun showGuideDialog(){
        val guideDialog = SetCallDialog(this,1)
        guideDialog.setOnConfirmListener(object :SetCallDialog.Callback{
            override fun onConfirm() {
                invokeSetCallPhone()
            }
        })
        guideDialog.show()
    }

    private fun showRingSettings() {
        // 设置铃声前需要修改系统设置的权限
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                setVideoRingtone()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + this.packageName)
                startActivityForResult(intent, requestCodeWriteSettings)
            }
        }
    }

    /**
     * Passes the video's url together with the song name and singer. Only onSuccess continues, by
     * opening the set-call dialog.
     */
    private fun setVideoRingtone() {
        val musicPath=currentVideo?.url
        val musicName=currentVideo?.song?.name
        val artistName=currentVideo?.song?.singer
        RingtoneSetter.setRingtone( this,musicPath,musicName,artistName,object : RingtoneSetter.Callback{
            override fun onSuccess() {
                showSetCallDialog()
            }
        })
    }

    /**
     * All four permission groups must be granted to go on to the dialog. Otherwise
     * CallSettingActivity opens without a request code, so the flow does not resume on its own.
     */
    private fun showCallSettings() {
        if (CallPermissions.hasPhoneStatePermission(this)
            && CallPermissions.hasCallLogPermission(this)
            && CallPermissions.hasContactsPermission(this)
            &&  CallPermissions.hasBluetoothPermission(this)){
            showSetCallDialog()
        }
        else{
            startActivity(Intent(this@VideoListActivity, CallSettingActivity::class.java))
        }
    }

    private fun invokeSetCallPhone(){
        EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
    }

    /**
     * goOnPlayOnPause and goOnPlayOnResume are paired through wasPaused, so resume is called only
     * after a matching pause.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
        wasPaused=true
    }
    override fun onResume() {
        super.onResume()
        if (wasPaused) {
            Jzvd.goOnPlayOnResume()
            wasPaused = false
        }
    }


    private fun loadVideoList() {
        // The request runs on the main dispatcher and is cancelled in onDestroy. On any failure,
        // including a null categoryId, a message shows and the page is asked for again the next
        // time the second-to-last item settles.
        requestToken(this) { t ->
        loadJob= CoroutineScope(Dispatchers.Main).launch {
            try {
                val param= HashMap<String, Any>()
                // t is the token that requestToken passes to this callback.
                param["a"]=t
                param["id"]= categoryId!!
                param["px"]=page
                // The page size is the one the caller loaded its pages with (start), and must match
                // the size check below, which decides hasMore.
                param["ps"]=pageSize
                // A fresh 32-character hex string for each request, made by stripping the dashes
                // from a random UUID.
                param["tc"]= UUID.randomUUID().toString().replace("-","")
                val response = ApiClient(4).getService().getVideoList(param)
                if (response.data == null) return@launch
                // With pageSize 10, a page of 7 items clears hasMore, and a full page of 10 keeps
                // it set.
                if (response.data!!.size<pageSize){
                    hasMore=false
                }
                // Appends to the shared list, the same object the caller passed to start.
                // notifyDataSetChanged then rebinds every visible item through convert.
                videoList?.addAll(response.data!!)
                videoAdapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                page--
                if (!isDestroyed) Toast.makeText(this@VideoListActivity, "加载失败！", Toast.LENGTH_LONG).show()
            }
        }
        }
    }

    /**
     * Draws one of three states on currentHolder only. If this video's call key equals the stored
     * "CallPhoneVideo", it shows "已设定", hides the set button and disables taps. Otherwise it shows
     * "预览", and "VideoClick" decides whether the set layout or the show layouts are visible.
     */
    private fun updateClickStatus(){
        LogUtil.d("click status ${Prefs.getBoolean("VideoClick")}")
        if (VideoDownloader.getCallKey(currentVideo?.url) == Prefs.getString("CallPhoneVideo")){
            currentHolder?.showLayout?.visibility= View.VISIBLE
            currentHolder?.showRightLayout?.visibility= View.VISIBLE
            currentHolder?.setLayout?.visibility= View.GONE
            currentHolder?.showText?.text="已设定"
            currentHolder?.setText?.visibility= View.GONE
            currentHolder?.bgImage?.isEnabled=false
            currentHolder?.showText?.isEnabled=false
        }
        else{
            currentHolder?.showText?.text="预览"
            currentHolder?.setText?.visibility= View.VISIBLE
            currentHolder?.bgImage?.isEnabled=true
            currentHolder?.showText?.isEnabled=true
            if (Prefs.getBoolean("VideoClick")){
                currentHolder?.showLayout?.visibility= View.GONE
                currentHolder?.showRightLayout?.visibility= View.GONE
                currentHolder?.setLayout?.visibility= View.VISIBLE
            }
            else{
                currentHolder?.showLayout?.visibility= View.VISIBLE
                currentHolder?.showRightLayout?.visibility= View.VISIBLE
                currentHolder?.setLayout?.visibility= View.GONE
            }
        }
    }
}
