/*
 * Holds one user's clock-in and clock-out reminder configuration: a master on/off switch, two
 * times of day, and one flag per weekday. It is Serializable, so the whole object can be written
 * with Java serialization. By default reminders are off, the times are 08:00 and 16:00, and only
 * Monday to Friday are on.
 */
package si.welvevio.allhours_pro.views.reminders.timeBasedReminders

import org.joda.time.LocalTime
import java.io.Serializable

/**
 * Each default time starts from the current time and replaces only the hour and minute, so its
 * seconds and milliseconds are those of the moment it was built.
 */
data class TimeReminderSettings(
    var isEnabled: Boolean = false,
    var clockInTime: LocalTime = LocalTime().withHourOfDay(8).withMinuteOfHour(0),
    var clockOutTime: LocalTime = LocalTime().withHourOfDay(16).withMinuteOfHour(0),
    var mondayEnabled: Boolean = true,
    var tuesdayEnabled: Boolean = true,
    var wednesdayEnabled: Boolean = true,
    var thursdayEnabled: Boolean = true,
    var fridayEnabled: Boolean = true,
    var saturdayEnabled: Boolean = false,
    var sundayEnabled: Boolean = false) : Serializable
