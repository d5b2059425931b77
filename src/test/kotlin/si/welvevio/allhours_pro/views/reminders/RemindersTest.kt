/*
 * Tests time-based reminders. Turning them on schedules alarms with AlarmManager, and the day
 * toggles decide which clock-in and clock-out alarms exist. The tests also check what firing an
 * alarm does. Alarms are read through Robolectric's AlarmManager shadow, whose pending intents
 * keep their saved intent. That lets a test fire an alarm by hand or read its argIsClockIn extra.
 * openFromProfile, shared with the location tests, opens a profile entry from the main screen.
 */
package si.welvevio.allhours_pro.views.reminders

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.platform.ComposeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.reminders.timeBasedReminders.TimeBasedRemindersActivity
import si.welvevio.allhours_pro.views.reminders.timeBasedReminders.TimeBasedRemindersBroadcastReceiver

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RemindersTest {

    private val phone = Phone()

    private fun alarms() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** Signs in as [userId] and opens the time-based reminders from the profile. */
    private fun openTimeBasedReminders(userId: String = "u-ana") {
        Device.boot(userId)
        phone.signIn()
        phone.openFromProfile("Time-based reminders")
        check(phone.top is TimeBasedRemindersActivity)
    }

    @Test
    fun turningRemindersOnSchedulesAlarmsAndAnAlarmNotifies() {
        openTimeBasedReminders()
        val alarms = alarms()
        assertEquals(0, alarms.scheduledAlarms.size)
        phone.tap("Reminders")
        // Ten alarms means two, clock in and clock out, for each of five enabled days.
        assertTrue(phone.waitFor { alarms.scheduledAlarms.size == 10 })

        phone.back()
        phone.back()
        phone.back()
        val alarm = alarms.scheduledAlarms.first()
        // The receiver is called directly with the alarm's saved intent instead of waiting for the
        // trigger time.
        shadowOf(alarm.operation).savedIntent.let { TimeBasedRemindersBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), it) }
        phone.settle(300)
        assertTrue(notifications().isNotEmpty())
    }

    @Test
    fun eachEnabledDayGetsAClockInAndAClockOutAlarmInTheComingWeek() {
        openTimeBasedReminders()
        phone.tap("Reminders")
        // Since only Tuesday to Saturday are expected below, Mon turns Monday off and Sat turns
        // Saturday on, each day getting 8:00 in and 16:00 out.
        phone.tap("Mon")
        phone.tap("Sat")
        // Each alarm maps to (day of week, hour, is clock-in) from its trigger time and extra; as
        // a set, order and duplicates don't count.
        val slots = { alarms().scheduledAlarms.map { alarm -> DateTime(alarm.triggerAtTime).let { Triple(it.dayOfWeek, it.hourOfDay, shadowOf(alarm.operation).savedIntent.getBooleanExtra("argIsClockIn", false)) } }.toSet() }
        val expected = (DateTimeConstants.TUESDAY..DateTimeConstants.SATURDAY).flatMap { listOf(Triple(it, 8, true), Triple(it, 16, false)) }.toSet()
        assertTrue(phone.waitFor { slots() == expected })
        val now = System.currentTimeMillis()
        // Every alarm must fall strictly after now and at most one week ahead.
        assertTrue(alarms().scheduledAlarms.all { it.triggerAtTime > now && it.triggerAtTime <= now + DateTimeConstants.MILLIS_PER_WEEK })
    }

    @Test
    fun aReminderPostsNothingWhileTheAppIsOpenOrWhenItDoesNotApplyAndComesBackAWeekLater() {
        openTimeBasedReminders("u-bor")
        phone.tap("Reminders")
        assertTrue(phone.waitFor { alarms().scheduledAlarms.size == 10 })
        val clockOut = alarms().scheduledAlarms.first { !shadowOf(it.operation).savedIntent.getBooleanExtra("argIsClockIn", true) }
        // Sending the pending intent delivers it as the alarm would; the app is still open, so
        // nothing may be posted.
        clockOut.operation!!.send()
        phone.settle(300)
        assertTrue(notifications().isEmpty())

        phone.back()
        phone.back()
        phone.back()
        val clockIn = alarms().scheduledAlarms.first { shadowOf(it.operation).savedIntent.getBooleanExtra("argIsClockIn", false) }
        // With the app closed, this clock-in still posts nothing for u-bor, since the reminder
        // doesn't apply.
        clockIn.operation!!.send()
        phone.settle(300)
        assertTrue(notifications().isEmpty())
        // A fired alarm is set again exactly one week later, under the same pending intent.
        assertEquals(clockIn.triggerAtTime + DateTimeConstants.MILLIS_PER_WEEK, alarms().scheduledAlarms.single { it.operation == clockIn.operation }.triggerAtTime)
    }
}

/** Opens the profile from the main screen and taps its [entry]. */
internal fun Phone.openFromProfile(entry: String) {
    // top must be the main screen, as the profile avatar lives there.
    top!!.findViewById<ComposeView>(R.id.profileView).performClick()
    settle(500)
    tap(entry)
}
