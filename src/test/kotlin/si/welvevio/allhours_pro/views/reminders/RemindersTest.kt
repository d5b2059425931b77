package si.welvevio.allhours_pro.views.reminders

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.platform.ComposeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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

    @Test
    fun turningRemindersOnSchedulesAlarmsAndAnAlarmNotifies() {
        val app = Device.boot()
        phone.signIn()
        phone.top!!.findViewById<ComposeView>(R.id.profileView).performClick()
        phone.settle(500)
        phone.tap("Time-based reminders")
        assertTrue(phone.top is TimeBasedRemindersActivity)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertEquals(0, alarms.scheduledAlarms.size)
        phone.tap("Reminders")
        assertTrue(phone.waitFor { alarms.scheduledAlarms.size == 10 })

        phone.back()
        phone.back()
        phone.back()
        val alarm = alarms.scheduledAlarms.first()
        shadowOf(alarm.operation).savedIntent.let { TimeBasedRemindersBroadcastReceiver().onReceive(app, it) }
        phone.settle(300)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(notifications.isNotEmpty())
    }
}
