/*
 * Handles a time-based reminder alarm. It reads the reminder type from the intent and blocks until
 * it has the current clock status. It posts a notification only when that status fits the reminder
 * and the app is not open. Whenever context and intent are non-null, it then reschedules the alarm
 * from the same intent.
 */
package si.welvevio.allhours_pro.views.reminders.timeBasedReminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.ClockStatusManager
import si.welvevio.allhours_pro.helpers.Notifications

class TimeBasedRemindersBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return

        val reminderType = ReminderType.fromIntent(intent)
        val clockStatusManager = ClockStatusManager(context)
        // runBlocking holds onReceive until the flow emits its first value.
        val isClockedIn = runBlocking {
            clockStatusManager.isClockedInFlow.first()
        }

        // Remind when the clock status fits the reminder, or when the status is unknown
        val isReminderValid =
            isClockedIn == null || isClockedIn && reminderType == ReminderType.CLOCK_OUT || !isClockedIn && reminderType == ReminderType.CLOCK_IN

        if (isReminderValid && !App.isAppOpened) {
            val title = context.getString(
                if (reminderType == ReminderType.CLOCK_OUT) R.string.geofence_notification_title_exit else R.string.geofence_notification_title_enter
            )
            val message = context.getString(R.string.geofence_notification_body)
            Notifications.notify(context, title, message, 1100111)
        }

        // Runs even when no notification was posted, so the reminder keeps repeating.
        TimeBasedRemindersScheduler().rescheduleAlarm(intent)
    }
}
