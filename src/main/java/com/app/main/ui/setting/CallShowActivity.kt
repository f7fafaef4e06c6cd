/*
 * Keeps the switch in step with whether the app holds the default dialer role. The role is checked
 * again on every resume and after every tap, since the role request and the settings page both
 * return here.
 */
package com.app.main.ui.setting

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.Switch
import app.callshow.phone.DialerUtils
import app.callshow.phone.PhoneCallSetDialog
import com.renvanor.mvkjjd.telecom.CallSettingActivity
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R

/**
 * The call-show switch: on while this app is the default dialer. Turning it on asks for that role
 * (PhoneCallSetDialog first); turning it off opens the system's default-apps page.
 */
class CallShowActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_call_show
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_call_show_back).setOnClickListener { finish() }
        // The tap has already flipped the switch, so the handler goes by the dialer role, not by
        // isChecked.
        findViewById<Switch>(R.id.sw_call_show).setOnClickListener {
            if (DialerUtils.isDefaultDialer(this)) {
                startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
            } else {
                val dialog = PhoneCallSetDialog(this)
                // The role is requested only if the user confirms in PhoneCallSetDialog.
                dialog.listener = object : PhoneCallSetDialog.OnCallSetListener {
                    override fun onCallSet() {
                        CallSettingActivity.requestDefaultDialer(this@CallShowActivity)
                    }
                }
                dialog.show()
            }
            // Puts the switch back to the current role at once, because the request or settings
            // page has only been started.
            refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        findViewById<Switch>(R.id.sw_call_show).isChecked = DialerUtils.isDefaultDialer(this)
    }
}
