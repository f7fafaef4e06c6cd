/*
 * Checks whether this app's package is the system's default dialer, answering false below Android
 * M or when no default dialer is set; DialerUtils only forwards to it.
 */
package app.callshow.phone

import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

fun isDefaultDialer(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        return if (telecomManager.defaultDialerPackage != null) {
            telecomManager.defaultDialerPackage == context.packageName
        } else {
            false
        }
    }
    return false
}

object DialerUtils {
    fun isDefaultDialer(context: Context): Boolean = app.callshow.phone.isDefaultDialer(context)
}
