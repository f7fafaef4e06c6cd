/*
 * Shows five status rows and turns taps into system requests. refresh writes each row's text from
 * the current permission and default-dialer checks. A permission row's tap calls
 * ActivityCompat.requestPermissions with a CallPermissions group, and the dialer row's tap calls
 * requestDefaultDialer. Both result callbacks call refresh, so the rows are re-read whenever a
 * request returns.
 */
package com.renvanor.mvkjjd.telecom

import android.app.Activity
import android.app.role.RoleManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import app.callshow.phone.DialerUtils
import app.common.util.helper.CallPermissions
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R

/**
 * What the call show needs, one row each: phone state, call log, contacts and bluetooth
 * permissions, and this app as default dialer. A row not yet granted asks for it when tapped.
 */
class CallSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_call_setting
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The rows are filled once here; later updates come only from the two result callbacks.
        refresh()
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_call_setting_back).setOnClickListener { finish() }
        // The permission rows send their request even when already granted; only the dialer row
        // checks first.
        findViewById<TextView>(R.id.tv_call_setting_phone).setOnClickListener { request(CallPermissions.PHONE_STATE) }
        findViewById<TextView>(R.id.tv_call_setting_call_log).setOnClickListener { request(CallPermissions.CALL_LOG) }
        findViewById<TextView>(R.id.tv_call_setting_contacts).setOnClickListener { request(CallPermissions.CONTACTS) }
        findViewById<TextView>(R.id.tv_call_setting_bluetooth).setOnClickListener { request(CallPermissions.BLUETOOTH) }
        findViewById<TextView>(R.id.tv_call_setting_dialer).setOnClickListener {
            // When this app is already the default dialer, the dialer row makes no request.
            if (!DialerUtils.isDefaultDialer(this)) requestDefaultDialer(this)
        }
    }

    private fun request(permissions: Array<String>) {
        // All permission groups share one request code, so the result cannot tell which row asked.
        // It does not need to, because refresh rewrites every row.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS)
    }

    private fun refresh() {
        row(R.id.tv_call_setting_phone, "电话权限", CallPermissions.hasPhoneStatePermission(this))
        row(R.id.tv_call_setting_call_log, "通话记录权限", CallPermissions.hasCallLogPermission(this))
        row(R.id.tv_call_setting_contacts, "通讯录权限", CallPermissions.hasContactsPermission(this))
        row(R.id.tv_call_setting_bluetooth, "蓝牙权限", CallPermissions.hasBluetoothPermission(this))
        row(R.id.tv_call_setting_dialer, "默认电话应用", DialerUtils.isDefaultDialer(this))
    }

    private fun row(id: Int, name: String, granted: Boolean) {
        // Example: granted contacts gives "通讯录权限：已开启", otherwise "通讯录权限：去开启".
        findViewById<TextView>(id).text = if (granted) "$name：已开启" else "$name：去开启"
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // refresh runs for any request code.
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Covers REQUEST_DIALER and any other result by re-reading every row.
        refresh()
    }

    companion object {
        /**
         * This code is private, so only this class asks with it. REQUEST_DIALER is public, so
         * other activities that call requestDefaultDialer can recognise its result.
         */
        private const val REQUEST_PERMISSIONS = 201
        const val REQUEST_DIALER = 202

        /** Asks the system to make this app the default dialer (the result comes as REQUEST_DIALER). */
        fun requestDefaultDialer(activity: Activity) {
            // From API 29 the dialer is a role requested through RoleManager. Earlier versions use
            // TelecomManager's change-default intent with this package's name.
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_DIALER)
            } else {
                Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.packageName)
            }
            // The result goes to the activity passed in, so a caller other than this screen
            // receives it in its own onActivityResult.
            activity.startActivityForResult(intent, REQUEST_DIALER)
        }
    }
}
