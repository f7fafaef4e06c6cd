package com.app.main.ui.setting

import android.os.Bundle
import android.view.View
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R

/** Contact us: how to reach customer service (the texts are in the layout). */
class ContactServiceActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_contact_service

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Nothing to bind beyond the back button set in initViews.
     */
    override fun initListeners() {}
}
