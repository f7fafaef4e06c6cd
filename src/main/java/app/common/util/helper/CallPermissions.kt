/*
 * Permission checks for the call-show features, each true only when every permission in its group
 * is granted.
 */
package app.common.util.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * The permission groups the incoming-call show needs; CallSettingActivity requests the same lists.
 */
object CallPermissions {

    val PHONE_STATE = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
    val CALL_LOG = arrayOf(Manifest.permission.READ_CALL_LOG)
    val CONTACTS = arrayOf(Manifest.permission.READ_CONTACTS)
    /**
     * Android 12 (API 31, S) replaced the legacy Bluetooth permission with BLUETOOTH_CONNECT, so
     * this group picks by SDK level when the object is first used.
     */
    val BLUETOOTH = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        arrayOf(Manifest.permission.BLUETOOTH_CONNECT) else arrayOf(Manifest.permission.BLUETOOTH)

    fun hasPhoneStatePermission(context: Context) = granted(context, PHONE_STATE)

    fun hasCallLogPermission(context: Context) = granted(context, CALL_LOG)

    fun hasContactsPermission(context: Context) = granted(context, CONTACTS)

    fun hasBluetoothPermission(context: Context) = granted(context, BLUETOOTH)

    /**
     * Every entry must be granted: with READ_PHONE_STATE granted but CALL_PHONE refused,
     * hasPhoneStatePermission is false.
     */
    private fun granted(context: Context, permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
