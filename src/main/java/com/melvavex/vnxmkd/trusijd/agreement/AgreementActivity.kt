/*
 * Shows a single agreement page inside a WebView: the activity reads a page key and a type from
 * its launch extras, then either loads a cached address for that key or refreshes the agreement
 * addresses before loading. AgreementUrls acts as the shared key-to-address cache:
 * fetchAgreementList writes it and initViews and loadAgreementUrl read it. onCreate fixes the
 * order: the layout is set first, then the orientation, tracking and status bar, then
 * initFromIntent, which reads the extras before initViews uses them. onDestroy unregisters the
 * activity and tears the WebView down.
 */
package com.melvavex.vnxmkd.trusijd.agreement

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zz.callshow.fireglare.R
import base.common.utils.helper.AgreementUrls
import base.common.utils.helper.ActivityTracker
import common.util.base.tool.ChannelInfo
import app.common.util.helper.StatusBarStyle
import base.network.api.request.ProtocolRequest
import base.common.utils.helper.StatusBarManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows one of the agreement pages in a WebView; the page key comes from the "url" extra.
 */
class AgreementActivity : AppCompatActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val layoutId = getLayoutId()
        // The content view must be set before any findViewById call below, since initFromIntent
        // reaches initViews, which looks up the WebView and the top bar.
        setContentView(layoutId)

        // Any exception from locking the activity to portrait is swallowed, so onCreate continues
        // without it.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (ignored: Exception) {}

        // Registered here and unregistered in onDestroy.
        ActivityTracker.instance.register(this)

        // The status bar (dark icons, status-bar colour) is styled before the page loads.
        applyStatusBarStyle()

        initFromIntent()
    }

    protected override fun onDestroy() {
        super.onDestroy()

        // Unregistering and WebView teardown share one try block, so an exception at any step
        // silently skips the steps after it.
        try {
            ActivityTracker.instance.unregister(this)

            val webView = findViewById<WebView>(R.id.webView)
            webView.removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (ignored: Exception) {}
    }

    /**
     * Holds a page key rather than a web address; only the four keys matched in initViews and
     * loadAgreementUrl lead to a page. It stays null when the activity starts without extras.
     */
    var url: String? = null

    /**
     * Read from the "type" extra, defaulting to 0, which forces a refresh of the list in
     * initViews.
     */
    var type: Int = 0

    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key closes the activity and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    protected override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
    }

    @SuppressLint("JavascriptInterface")
    fun setupWebView() {
        val settings: WebSettings = findViewById<WebView>(R.id.webView).getSettings()
        settings.setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).setWebViewClient(webViewClient)
        findViewById<WebView>(R.id.webView).setWebChromeClient(chromeClient)

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)

        settings.setSupportZoom(true)

        settings.setUseWideViewPort(true)

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)

        settings.setDisplayZoomControls(true)

        settings.setDefaultFontSize(12)
    }

    fun initViews() {
        StatusBarManager.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))

        StatusBarManager.setStatusBarLight(this, true)

        setupWebView()

        // type 0 always refreshes the agreement list before loading
        if (type == 0) {
            fetchAgreementList()
        } else {
            // For a non-zero type, a cached address for the key loads directly, and a missing or
            // empty entry triggers a fetch instead. A key outside these four matches no branch, so
            // nothing loads.
            when (url) {
            "user_agreement" -> {
                val cachedUrl = AgreementUrls.get("user_agreement")
                if (!cachedUrl.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(cachedUrl.toString())
                } else {
                    fetchAgreementList()
                }
            }

            "privacy_agreement" -> {
                val cachedUrl = AgreementUrls.get("privacy_agreement")
                if (!cachedUrl.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(cachedUrl.toString())
                } else {
                    fetchAgreementList()
                }
            }

            "sdk_list_agreement" -> {
                val cachedUrl = AgreementUrls.get("sdk_list_agreement")
                if (!cachedUrl.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(cachedUrl.toString())
                } else {
                    fetchAgreementList()
                }
            }

            "detailed_list_agreement" -> {
                val cachedUrl = AgreementUrls.get("detailed_list_agreement")
                if (!cachedUrl.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl(cachedUrl.toString())
                } else {
                    fetchAgreementList()
                }
            }
            }
        }

        bindBackButton()
    }

    fun bindBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    fun getLayoutId(): Int {
        return R.layout.activity_agreement_web
    }

    fun applyStatusBarStyle() {
        val statusBar = StatusBarStyle.forActivity(this)
        
        statusBar.setDarkIcons(true)

        statusBar.setBarColor(R.color.status_bar)
        
        statusBar.applyToWindow()
    }

    fun initFromIntent() {
        // Without extras, url stays null and type stays 0, so initViews fetches and
        // loadAgreementUrl then falls back to the error address.
        val extras = getIntent().getExtras()
        if (extras != null) {
            readIntentExtras(extras)
        }

        initViews()
    }

    fun readIntentExtras(extras: Bundle) {
        // Missing keys give "" for the strings and 0 for the type.
        url = extras.getString("url", "")
        val title = extras.getString("title", "")
        type = extras.getInt("type", 0)
    }

    fun fetchAgreementList() {
        // the baidu channel uses fixed agreement URLs instead of the server list
        if (ChannelInfo.getChannel(this) == "baidu") {
            AgreementUrls.set("privacy_agreement", "https://h5.agreements.example/protocol-config/app/privacy.html")
            AgreementUrls.set("user_agreement", "https://h5.agreements.example/protocol-config/app/user.html")
            AgreementUrls.set("sdk_list_agreement", "https://h5.agreements.example/protocol-config/app/sdk_list.html")
            AgreementUrls.set("detailed_list_agreement", "https://h5.agreements.example/protocol-config/app/detailed_list.html")
            // This path loads the page synchronously, without a network call.
            loadAgreementUrl()
            return
        }

        // The coroutine runs on the main dispatcher, so the cache writes and the WebView load both
        // happen on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val request = ProtocolRequest(2)
                val call = request.build()

                val resp = call.fetch()

                // Only code 200 with non-null data updates the cache; null items and protocol
                // types other than 1, 2, 7 and 8 are skipped. For example, an item of type 2
                // becomes the "user_agreement" entry.
                if (resp.code == 200 && resp.data != null) {
                    val list = resp.data!!
                    for (item in list) {
                        if (item != null) {
                            when (item.protocolType) {
                                1 -> {
                                    AgreementUrls.set("privacy_agreement", item.protocolUrl)
                                }

                                2 -> {
                                    AgreementUrls.set("user_agreement", item.protocolUrl)
                                }

                                7 -> {
                                    AgreementUrls.set("sdk_list_agreement", item.protocolUrl)
                                }

                                8 -> {
                                    AgreementUrls.set("detailed_list_agreement", item.protocolUrl)
                                }
                            }
                        }
                    }
                }
                // The page is loaded on success, on a non-200 response and on an exception alike,
                // so it shows whatever the cache holds at that point.
                loadAgreementUrl()
            } catch (e: Exception) {
                loadAgreementUrl()
            }
        }
    }

    fun loadAgreementUrl() {
        var targetUrl = "https://error/"

        when (url ?: "") {
            "user_agreement", "detailed_list_agreement", "privacy_agreement", "sdk_list_agreement" -> {
                val s = AgreementUrls.get(url ?: "")
                if (s.isNullOrEmpty()) {
                    targetUrl = "https://error/"
                } else {
                    targetUrl = s.toString()
                }
            }

            else -> {
                targetUrl = "https://error/"
            }
        }

        findViewById<WebView>(R.id.webView)?.loadUrl(targetUrl)
    }

    /**
     * Copies each page title the WebView reports into the tv_title view.
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            val t = findViewById<TextView>(R.id.tv_title)
            t.setText(title)
        }
    }

    /**
     * Setting any WebViewClient keeps link navigation inside this WebView instead of handing it to
     * an external browser.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
    }
}
