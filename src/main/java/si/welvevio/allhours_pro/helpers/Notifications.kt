/*
 * Posts a reminder notification on a single high-importance channel. On Android 8.0 and later the
 * channel is created on every call; creating an existing channel id again leaves it in place.
 * Tapping opens SplashActivity and dismisses the notification. Posting again with the same id
 * replaces the earlier notification.
 */
package si.welvevio.allhours_pro.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.splash.SplashActivity

/**
 * The reminders' notifications: one channel; a tap opens the app.
 */
object Notifications {

    private const val CHANNEL_ID = "reminders"

    fun notify(context: Context, title: String, body: String, id: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        // Request code 0 with the same Intent yields one shared PendingIntent for all these
        // notifications. FLAG_IMMUTABLE is required from Android 12.
        val intent = PendingIntent.getActivity(
            context, 0, Intent(context, SplashActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_info)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build()
        try {
            // When posting is refused, the notification is dropped without any sign to the caller.
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (e: SecurityException) {
            // Notifications not permitted (POST_NOTIFICATIONS refused).
        }
    }
}
