/*
 * Gates entry to the home screen behind privacy consent. During setup it first stores the
 * agreement URLs: fixed ones for one channel, or ones fetched in the background from the protocol
 * API for all others. If consent is already recorded, it schedules the home screen at once;
 * otherwise it shows the privacy dialog. Agreeing records consent, runs the application's SDK
 * initialisation and schedules the same delayed start, while disagreeing just finishes. The start
 * is posted three seconds later and is removed in onDestroy, so a destroyed activity does not open
 * the home screen.
 */
package com.melvavex.vnxmkd.trusijd.hfnsjkd

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import base.common.utils.helper.AgreementUrls as AgreementLinks
import common.util.base.tool.ChannelInfo
import app.common.AgreementPrefs
import app.net.core.api.ProtocolApi
import app.ui.core.dialog.privacy.view.PrivacyDialog
import app.ui.core.dialog.privacy.view.PrivacyDialogListener
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.melvavex.vnxmkd.trusijd.R
import com.telderix.app.ui.base.BaseActivity
import com.zxhdj.qwhsj.ashdj.MyApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgreementActivity : BaseActivity() {

    private val handler = Handler()
    private var retryCount = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks in onDestroy can match and cancel exactly
     * this post.
     */
    private val delayedStart = Runnable {
        startMainActivity(retryCount)
    }

    // 屏蔽系统返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the consent screen cannot be dismissed this
        // way; other keys get the default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int = R.layout.activity_agreement

    override fun initViews(savedInstanceState: Bundle?) {
        // 页面初始化时拉取协议地址保存
        getAgreementList()
        // 已同意直接进入
        if (AgreementPrefs.isAgreed()) {
           // Agreement was saved earlier; the Application already ran initSdk at start.
           scheduleStart()
            // Returning here keeps the dialog from showing again to users who already agreed.
            return
        }
        PrivacyDialog.show(this, object : PrivacyDialogListener {
            override fun onAgree() {
                // Consent is saved before initSdk, so later launches take the early path above.
                AgreementPrefs.setAgreed(true)
                (MyApplication.getContext() as MyApplication).initSdk()
                scheduleStart()
            }

            override fun onDisagree() {
                finish()
            }
        })
    }

    /**
     * The channel branch saves synchronously, but the network branch returns at once, so fetched
     * URLs may be saved after the dialog is already showing.
     */
    fun getAgreementList() {
        val channel = ChannelInfo.getChannel(this)
        // The literal comes first, so a null channel simply compares false.
        if ("baidu" == channel) {
            AgreementLinks.saveUrl(
                "privacy_agreement",
                "https://h5.agreements.example/protocol-config/app/d54d0a29b67649928b9d9db20207840c.html"
            )
            AgreementLinks.saveUrl(
                "user_agreement",
                "https://h5.agreements.example/protocol-config/app/36995c9680624a2e969ee208841ecf1e.html"
            )
            AgreementLinks.saveUrl(
                "sdk_list_agreement",
                "https://h5.agreements.example/protocol-config/app/422d7ea39afe448898c771c2d5652ef5.html"
            )
            AgreementLinks.saveUrl(
                "detailed_list_agreement",
                "https://h5.agreements.example/protocol-config/app/30e43258fc7541edb9b37721a28d9364.html"
            )
            // Skips the network fetch for this channel.
            return
        }

        // 其他渠道从接口获取协议地址
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                val api = ProtocolApi(2)
                val resp = api.createCall().getProtocols()
                // Only a 200 response with non-null data saves anything; otherwise no key is
                // written.
                if (resp.code == 200) {
                    val list = resp.data
                    if (list != null) {
                        for (item in list) {
                            // Protocol types 1, 2, 7 and 8 map to the four keys, and other types
                            // are skipped. Null items fail every check through item?. If two items
                            // share a type, the later one is saved last.
                            if (item?.protocolType == 1) {
                                AgreementLinks.saveUrl("privacy_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 2) {
                                AgreementLinks.saveUrl("user_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 7) {
                                AgreementLinks.saveUrl("sdk_list_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 8) {
                                AgreementLinks.saveUrl("detailed_list_agreement", item.protocolUrl)
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun initListeners() {}

    fun scheduleStart() {
        // A 3000 ms delay, whichever path scheduled it.
        handler.postDelayed(delayedStart, 3000)
    }

    private fun startMainActivity(retryCount: Int) {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Finishing removes this screen, so back from the home screen does not return to consent.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacks(delayedStart)
    }
}
