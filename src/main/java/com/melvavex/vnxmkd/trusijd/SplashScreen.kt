/*
 * Displays the splash layout through the base activity hooks, without navigating anywhere or
 * registering any listeners.
 */
package com.melvavex.vnxmkd.trusijd

import android.os.Bundle
import com.telderix.app.ui.base.BaseActivity

class SplashScreen : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initViews(savedInstanceState: Bundle?) {
        // 不跳转页面，只显示布局
    }

    override fun initListeners() {}
}
