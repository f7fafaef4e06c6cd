/*
 * Builds the call-ended notice on the app's own channel and posts it under a fixed id.
 */
package app.notice.core.base

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

private const val CHANNEL_ID = "call_show"
/**
 * With a fixed id, each new notice replaces the previous one instead of stacking.
 */
private const val NOTIFICATION_ID = 1001

/**
 * Posts the "call ended" notice after the call-show screen closes.
 */
fun notifyCallEnded(application: Application) {
    val manager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // From Android 8 a notice needs a channel; creating an existing channel again leaves its
    // importance unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "来电秀", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
    val notification = NotificationCompat.Builder(application, CHANNEL_ID)
        .setSmallIcon(application.applicationInfo.icon)
        .setContentTitle("来电秀")
        .setContentText("通话已结束")
        .setAutoCancel(true)
        .build()
    manager.notify(NOTIFICATION_ID, notification)
}
