/*
 * Shows the app's version name behind a "V " prefix and closes on the back arrow.
 */
package com.app.main.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import common.util.base.tool.AppUtil

/** About us: the app's name and version. */
class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // A version name of 1.2.0, for example, is shown as "V 1.2.0".
        findViewById<TextView>(R.id.tv_about_version).text = "V " + AppUtil.getVersionName()
    }

    override fun initListeners() {}
}
