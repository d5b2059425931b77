/*
 * Keeps weekly clock-in and clock-out reminder alarms registered with AlarmManager, at most one of
 * each per weekday. updateScheduledReminders first cancels all fourteen possible alarms. Then, if
 * reminders are enabled, it schedules an exact alarm for the next occurrence of each enabled
 * weekday at the configured times. Each alarm's PendingIntent targets
 * TimeBasedRemindersBroadcastReceiver and carries the reminder type and the fire time as JSON.
 * rescheduleAlarm takes such an intent and books the same reminder one week after its stored time,
 * so each reminder repeats without a repeating alarm.
 */
package si.welvevio.allhours_pro.views.reminders.timeBasedReminders

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants.FRIDAY
import org.joda.time.DateTimeConstants.MONDAY
import org.joda.time.DateTimeConstants.SATURDAY
import org.joda.time.DateTimeConstants.SUNDAY
import org.joda.time.DateTimeConstants.THURSDAY
import org.joda.time.DateTimeConstants.TUESDAY
import org.joda.time.DateTimeConstants.WEDNESDAY
import org.joda.time.LocalTime

import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.extensions.getDateTimeString
import si.welvevio.allhours_pro.helpers.gson

private const val TAG = "TimeBasedReminders"
/**
 * Extra keys written into every reminder intent; rescheduleAlarm reads the fire time back under
 * ARG_DATE_TIME.
 */
private const val ARG_IS_CLOCK_IN = "argIsClockIn"
private const val ARG_DATE_TIME = "argDateTime"

class TimeBasedRemindersScheduler {
    private val alarmManager: AlarmManager = App.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun updateScheduledReminders(settings: TimeReminderSettings) {
        // Cancelling first removes alarms for weekdays that have since been disabled, and for all
        // weekdays when reminders are switched off entirely.
        cancelExistingAlarms()
        if (settings.isEnabled) {
            if (settings.mondayEnabled) {
                scheduleAlarm(getFirstFutureDate(MONDAY, settings.clockInTime), ReminderType.CLOCK_IN)
                scheduleAlarm(getFirstFutureDate(MONDAY, settings.clockOutTime), ReminderType.CLOCK_OUT)
            }
            if (settings.tuesdayEnabled) {
                scheduleAlarm(getFirstFutureDate(TUESDAY, settings.clockInTime), ReminderType.CLOCK_IN)
                scheduleAlarm(getFirstFutureDate(TUESDAY, settings.clockOutTime), ReminderType.CLOCK_OUT)
            }
            if (settings.wednesdayEnabled) {
                scheduleAlarm(getFirstFutureDate(WEDNESDAY, settings.clockInTime), ReminderType.CLOCK_IN)
                scheduleAlarm(getFirstFutureDate(WEDNESDAY, settings.clockOutTime), ReminderType.CLOCK_OUT)
            }
            if (settings.thursdayEnabled) {
                scheduleAlarm(getFirstFutureDate(THURSDAY, settings.clockInTime), ReminderType.CLOCK_IN)
                scheduleAlarm(getFirstFutureDate(THURSDAY, settings.clockOutTime), ReminderType.CLOCK_OUT)
            }
            if (settings.fridayEnabled) {
                scheduleAlarm(getFirstFutureDate(FRIDAY, settings.clockInTime), ReminderType.CLOCK_IN)
                scheduleAlarm(getFirstFutureDate(FRIDAY, settings.clockOutTime), ReminderType.CLOCK_OUT)
            }
            if (settings.saturdayEnabled) {
                scheduleAlarm(getFirstFutureDate(SATURDAY, settings.clockInTime), ReminderType.CLOCK_IN)
                scheduleAlarm(getFirstFutureDate(SATURDAY, settings.clockOutTime), ReminderType.CLOCK_OUT)
            }
            if (settings.sundayEnabled) {
                scheduleAlarm(getFirstFutureDate(SUNDAY, settings.clockInTime), ReminderType.CLOCK_IN)
                scheduleAlarm(getFirstFutureDate(SUNDAY, settings.clockOutTime), ReminderType.CLOCK_OUT)
            }
        }
    }

    private fun cancelExistingAlarms() {
        // Only the weekday of the date matters here, because it picks the request code. Extras
        // take no part in PendingIntent matching, so a date in the current week matches an alarm
        // scheduled for any later week.
        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_IN, DateTime().withDayOfWeek(MONDAY)))
        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_OUT, DateTime().withDayOfWeek(MONDAY)))

        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_IN, DateTime().withDayOfWeek(TUESDAY)))
        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_OUT, DateTime().withDayOfWeek(TUESDAY)))

        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_IN, DateTime().withDayOfWeek(WEDNESDAY)))
        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_OUT, DateTime().withDayOfWeek(WEDNESDAY)))

        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_IN, DateTime().withDayOfWeek(THURSDAY)))
        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_OUT, DateTime().withDayOfWeek(THURSDAY)))

        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_IN, DateTime().withDayOfWeek(FRIDAY)))
        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_OUT, DateTime().withDayOfWeek(FRIDAY)))

        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_IN, DateTime().withDayOfWeek(SATURDAY)))
        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_OUT, DateTime().withDayOfWeek(SATURDAY)))

        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_IN, DateTime().withDayOfWeek(SUNDAY)))
        alarmManager.cancel(getPendingIntent(ReminderType.CLOCK_OUT, DateTime().withDayOfWeek(SUNDAY)))
    }

    private fun scheduleAlarm(date: DateTime, type: ReminderType) {
        // RTC uses wall-clock time and does not wake a sleeping device; the alarm is delivered
        // when the device next wakes.
        alarmManager.setExact(AlarmManager.RTC, date.millis, getPendingIntent(type, date))
        Log.d(TAG, "Scheduled ${type.name} reminder @ ${date.getDateTimeString()} (${date.millis})")
    }

    private fun getFirstFutureDate(day: Int, time: LocalTime): DateTime {
        // Joda's withDayOfWeek stays inside the current Monday-to-Sunday week. For example, on
        // Wednesday at 10:00, Monday 08:00 lands in the past and becomes next Monday. Wednesday
        // 09:00 becomes next Wednesday, while Wednesday 11:00 stays today.
        val date = time.toDateTimeToday().withDayOfWeek(day).withSecondOfMinute(0)
        return if (date.isAfterNow) {
            date
        } else {
            date.plusWeeks(1)
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun getPendingIntent(type: ReminderType, date: DateTime): PendingIntent {
        val context = App.appContext
        val intent = Intent(context, TimeBasedRemindersBroadcastReceiver::class.java).apply {
            putExtra(ARG_IS_CLOCK_IN, type == ReminderType.CLOCK_IN)
            putExtra(ARG_DATE_TIME, gson.toJson(date))
        }
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a new
        // fire time is stored. From Android 12 on, a mutability flag must be given explicitly.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request code is unique per weekday and reminder type
        return PendingIntent.getBroadcast(context, type.ordinal + 100 * date.dayOfWeek, intent, flags)
    }

    /**
     * The next fire time is counted from the time stored in the intent, not from now. A late
     * delivery therefore does not shift the following week's reminder.
     */
    fun rescheduleAlarm(intent: Intent) {
        val type = ReminderType.fromIntent(intent)
        val date = gson.fromJson(intent.getStringExtra(ARG_DATE_TIME), DateTime::class.java).plusWeeks(1)
        scheduleAlarm(date, type)
    }

}
