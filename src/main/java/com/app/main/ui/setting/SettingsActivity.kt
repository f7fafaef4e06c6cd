/*
 * Runs the settings screen: initViews wires every row to a handler, and observeViewModel turns
 * update-check results from the UpdateChecker view model into a dialog or a toast. The update row
 * sends a ConfigRequest through getMainUpdate, and the answer comes back later through the
 * mainUpdate LiveData. The account-deletion and agreement-revocation rows each lead, through
 * dialogs built lazily and kept in fields, to the same exitRunnable posted with a 3000 ms delay on
 * a main-thread Handler. That runnable wipes preferences, stored data and the external "callshow"
 * folder through clearAllData, then calls AppExit.
 */
package com.app.main.ui.setting

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.telderix.app.ui.base.BaseViewModelActivity
import com.data.remote.bean.VersionInfo
import com.data.remote.bean.ConfigRequest
import com.data.remote.bean.ConfigResult
import com.dramenia.ui.viewmodel.UpdateChecker
import com.umeng.analytics.MobclickAgent
import com.zz.callshow.fireglare.R
import java.io.File
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.click.HistoryManager
import app.click.AnalyticsShutdown
import app.click.ClickBinder
import common.util.base.tool.ChannelInfo
import common.util.base.tool.CacheVersionHelper
import common.util.base.tool.AppUtil
import app.common.util.helper.Prefs
import common.util.base.tool.CallShowKeys
import common.util.base.tool.ToastUtil
import common.util.base.tool.StatusBarUtil
import common.util.base.tool.AppExit
import app.common.AgreementPrefs
import common.service.base.data.core.manager.DataManager
import common.widget.base.dialog.RevokeAgreementDialog
import common.widget.base.dialog.UpdateInfo
import common.widget.base.dialog.ConfirmDialog
import common.widget.base.dialog.ClearCacheDialog

class SettingsActivity : BaseViewModelActivity<UpdateChecker>()
{
    /**
     * Null until a check finds a newer version; a new UpdateInfo replaces it each time that
     * happens.
     */
    private var updateDialog: UpdateInfo? = null
    /**
     * Bound to the main looper, so the delayed exit runs on the UI thread and clearAllData can
     * drop anything still queued on this handler.
     */
    private val mainHandler = android.os.Handler(android.os.Looper.getMainLooper())
    // 3秒后退出应用任务
    private val exitRunnable = Runnable {
        // Data is wiped before AppExit.exit() is called; clearAllData also removes this handler's
        // pending posts, so if both dialogs queued the runnable, only the first run goes ahead.
        clearAllData()
        AppExit.instance.exit()
    }
    // 注销账号弹窗
    private var cancelAccountDialog: ConfirmDialog? = null
    // 注销前的确认弹窗
    private var cancelConfirmDialog: ConfirmDialog? = null
    // 撤销协议弹窗
    private var revokeAgreementDialog: RevokeAgreementDialog? = null

    override fun getLayoutId(): Int
    {
        return R.layout.activity_settings
    }

    override fun initViews(savedInstanceState: Bundle?)
    {
        MobclickAgent.onEvent(this, "setting")
        StatusBarUtil.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.setLightStatusBar(this, true)
        // The size is read once here as a display string and refreshed only after a clear from the
        // dialog below.
        val cacheSize = CacheVersionHelper.getCacheSize(this)
        findViewById<TextView>(R.id.iv_sz_qchc).text = cacheSize
        findViewById<TextView>(R.id.iv_update_right).text = "V " + AppUtil.getVersionName()
        ClickBinder.bind(findViewById(R.id.iv_back), object : ClickBinder.Listener
        {
            override fun onClick()
            {
                finish()
            }
        })
        val rl_update = findViewById<RelativeLayout>(R.id.rl_update)
        ClickBinder.bind(rl_update, object : ClickBinder.Listener
        {
            override fun onClick()
            {
                MobclickAgent.onEvent(this@SettingsActivity, "jcgx")
                // Each tap builds a fresh request; the reply is handled asynchronously in
                // observeViewModel, not here.
                val appConfigInfo = ConfigRequest()
                appConfigInfo.appSource = "hxldx"
                appConfigInfo.channelName = ChannelInfo.getChannel(this@SettingsActivity)
                appConfigInfo.configKey = "version_message_info"
                mViewModel.getMainUpdate(appConfigInfo)
            }
        })
        val rl_sz_qchc = findViewById<RelativeLayout>(R.id.rl_sz_qchc)
        ClickBinder.bind(rl_sz_qchc, object : ClickBinder.Listener
        {
            override fun onClick()
            {
                MobclickAgent.onEvent(this@SettingsActivity, "qchc")
                val cacheSize = CacheVersionHelper.getCacheSize(this@SettingsActivity)
                // Emptiness is decided by an exact text match against "0.00B", so the dialog opens
                // for any other string getCacheSize returns.
                if (cacheSize == "0.00B")
                {
                    Toast.makeText(this@SettingsActivity, "您的应用已经很干净了！", Toast.LENGTH_SHORT).show()
                    return
                }
                val clearCacheDialog = ClearCacheDialog(this@SettingsActivity)
                clearCacheDialog.setListener(object : ClearCacheDialog.Listener
                {
                    override fun onClick()
                    {
                        CacheVersionHelper.clearCache(this@SettingsActivity)
                        // The size is read again after clearing rather than set to zero, so the
                        // label shows whatever remains.
                        val cacheSize = CacheVersionHelper.getCacheSize(this@SettingsActivity)
                        findViewById<TextView>(R.id.iv_sz_qchc).text = cacheSize
                    }
                })
                clearCacheDialog.show()
            }
        })
        // The stored state, off by default, is applied before the listener is attached, so this
        // initial set does not write back to Prefs.
        findViewById<CheckBox>(R.id.cb_push).isChecked = Prefs.instance.getBoolean("push", false)
        findViewById<CheckBox>(R.id.cb_push).setOnCheckedChangeListener(PushSwitchListener)
        
        // 处理点击注销
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_delete), object : ClickBinder.Listener
        {
            override fun onClick()
            {
                // Built once and reused, but its listener is replaced on every tap; confirming it
                // opens the second, account-deletion dialog instead of acting directly.
                if (cancelConfirmDialog == null)
                {
                    cancelConfirmDialog = ConfirmDialog(this@SettingsActivity, 0)
                }
                cancelConfirmDialog!!.setListener(object : ConfirmDialog.Listener
                {
                    override fun onClick()
                    {
                        showCancelAccountDialog()
                    }
                })
                cancelConfirmDialog!!.show()
            }
        })
        
        // 处理点击撤销协议
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_delete_user), object : ClickBinder.Listener
        {
            override fun onClick()
            {
                if (revokeAgreementDialog == null)
                {
                    revokeAgreementDialog = RevokeAgreementDialog(this@SettingsActivity)
                }
                revokeAgreementDialog!!.setListener(object : RevokeAgreementDialog.Listener
                {
                    override fun onClick()
                    {
                        // 撤销协议
                        Toast.makeText(this@SettingsActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                        // Each confirmation posts the shared exitRunnable again, and the 3000 ms
                        // delay matches the 3 s named in the toast.
                        mainHandler.postDelayed(exitRunnable, 3000)
                    }
                })
                revokeAgreementDialog!!.show()
            }
        })
    }


    /**
     * Resets stored state: the "permission" long to 0 and the agreement and push flags to false,
     * then clears analytics, the call video history, DataManager and the external folder.
     */
    private fun clearAllData()
    {
        // 清除所有缓存数据
        mainHandler.removeCallbacksAndMessages(null)
        CallShowKeys.putLong("permission", 0L)
        AgreementPrefs.setAgreed(false)
        Prefs.instance.putBoolean("push", false)
        AnalyticsShutdown().clear()
        HistoryManager.clearCallPhoneVideo()
        DataManager.instance.clear()
        // For example, with an external root of /storage/emulated/0 the target is
        // /storage/emulated/0/callshow.
        clearCacheDir(Environment.getExternalStorageDirectory().path + File.separator + "callshow")
    }

    /**
     * Second step of account deletion, called from the first ConfirmDialog; like that one, it is
     * created once and its listener is reset on each call.
     */
    fun showCancelAccountDialog()
    {
        if (cancelAccountDialog == null)
        {
            cancelAccountDialog = ConfirmDialog(this, 1)
        }
        cancelAccountDialog!!.setListener(object : ConfirmDialog.Listener
        {
            override fun onClick()
            {
                Toast.makeText(this@SettingsActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // 3秒后退出应用
                mainHandler.postDelayed(exitRunnable, 3000)
            }
        })
        cancelAccountDialog!!.show()
    }

    /**
     * Returns silently when WRITE_EXTERNAL_STORAGE is not granted, so clearAllData still finishes
     * and the app exits with the folder intact.
     */
    fun clearCacheDir(path: String)
    {
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            return
        }
        deleteRecursive(File(path))
    }

    /**
     * Deletes depth-first: files are removed inside the loop, subdirectories are recursed into,
     * and the directory itself is deleted last, which File.delete allows only once it is empty. A
     * null or missing path does nothing, and a plain file passed at the top level is left alone
     * because only the directory branch deletes.
     */
    fun deleteRecursive(fileOrDirectory: File?)
    {
        if (fileOrDirectory != null)
        {
            // 1.判断该路径下面的File或者Directory是否存在
            if (!fileOrDirectory.exists())
            {
                return
            }

            // 2.如果该路径是一个Directory，那么递归删除该路径下面的File和Directory，直到该目录下不存在任何子目录，然后退出递归返回到上一层
            if (fileOrDirectory.isDirectory)
            {
                // 遍历该目录下的子目录
                for (child in fileOrDirectory.listFiles())
                {
                    // 遍历该目录
                    if (child.isFile)
                    {
                        // 遇到仍在使用的来电视频或铃声文件时跳过该文件
                        if (CallShowKeys.getString("CallPhoneVideo") != null)
                        {
                            val inUseJson = CallShowKeys.getString("CallPhoneVideo")
                            if (inUseJson.contains(child.toString()))
                            {
                                // Only the matched file is kept; the directory then stays
                                // non-empty, and File.delete on it below returns false.
                                continue
                            }
                        }
                        // The same skip rule applies against the stored "CallShowRing" text, so a
                        // file named in either key survives.
                        if (CallShowKeys.getString("CallShowRing") != null)
                        {
                            val inUseJson = CallShowKeys.getString("CallShowRing")
                            if (inUseJson.contains(child.toString()))
                            {
                                continue
                            }
                        }
                        child.delete()
                        continue
                    }
                    // Entries that are neither files nor directories are left untouched.
                    if (!child.isDirectory)
                    {
                        continue
                    }
                    // 递归调用
                    deleteRecursive(child)
                }
                // 删除该目录
                fileOrDirectory.delete()
            }
        }
    }

    override fun createViewModel(): UpdateChecker
    {
        // Resolved from Koin with no qualifier and no parameters.
        return getViewModel(UpdateChecker::class, null, null)
    }

    override fun observeViewModel()
    {
        mViewModel.mainUpdate.observe(this, object : Observer<ConfigResult>
        {
            override fun onChanged(result: ConfigResult)
            {
                // Any status other than 1 is treated as already up to date, so a failed request
                // shows the same toast as having no update.
                if (result.status != 1)
                {
                    ToastUtil.showToast("您已是最新版本")
                    return
                }
                // Parsed only after the status check, so a failed status never parses its value.
                val updateInfo = Gson().fromJson<VersionInfo>(result.configValue, VersionInfo::class.java)
                // Without a download address there is nothing to offer.
                if (updateInfo == null || updateInfo.versionId == null || updateInfo.downloadUrl == null)
                {
                    return
                }
                // isNewer receives the installed version name first and the server's versionId
                // second; a true result shows the dialog, and anything else shows the up-to-date
                // toast.
                if (CacheVersionHelper.isNewer(AppUtil.getVersionName(), updateInfo.versionId!!))
                {
                    // A missing body shows as empty and a missing mustUpdate as optional.
                    this@SettingsActivity.updateDialog = UpdateInfo(this@SettingsActivity, updateInfo.versionId!!, updateInfo.versionBody ?: "", updateInfo.downloadUrl!!, updateInfo.mustUpdate ?: false)
                    // The !! holds because the field was assigned on the line above.
                    updateDialog!!.show()
                }
                else
                {
                    ToastUtil.showToast("您已是最新版本")
                }
            }
        })
    }

    /**
     * Left empty because every listener is attached in initViews.
     */
    override fun initListeners()
    {
    }

}
