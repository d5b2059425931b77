/*
 * Tests location-based reminders. The switch can be turned on from the reminders screen or from
 * settings, and it makes Device.geofencing add or remove geofences. The tests then check which
 * transitions post a notification. The expected fences are those of the stub data's clocking
 * points. Transitions are fed in through Device.geofencing.cross, and notifications are read from
 * Robolectric's shadow of the notification manager, so no location service runs.
 */
package si.welvevio.allhours_pro.views.reminders

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.geofencing.GeofenceBroadcastReceiver
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.reminders.locationReminders.LocationBasedRemindersActivity
import si.welvevio.allhours_pro.views.reminders.locationReminders.LocationRemindersManager
import si.welvevio.allhours_pro.views.settings.SettingsActivity

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LocationRemindersTest {

    private val phone = Phone()

    /**
     * The tests compare the whole set of added keys with these two ids, so an extra or missing
     * fence fails.
     */
    private val clockingPointFences = setOf("gl-hq", "gl-store")

    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** Signs in and opens the location-based reminders from the profile. */
    private fun openLocationReminders() {
        phone.signIn()
        phone.openFromProfile("Location-based reminders")
        check(phone.top is LocationBasedRemindersActivity)
    }

    @Test
    fun turningTheSwitchOnAsksForBackgroundLocationThenAddsTheClockingPointsGeofences() {
        Device.boot()
        openLocationReminders()
        // Location is not granted yet, so the switch first shows an explanation and then the
        // permission prompt, which is answered with a grant.
        phone.tap("Location-based reminders")
        assertTrue("Location access" in phone.texts())
        phone.tap("Confirm")
        phone.answerPermissionPrompt(grant = true)
        assertTrue(phone.waitFor { Device.geofencing.added.keys == clockingPointFences })
        assertTrue(LocationRemindersManager.getGeoNotificationsEnabled())
    }

    @Test
    fun theSettingsScreenAddsGeofencesAtOnceWhenAllowedAndRemovesThemWhenOff() {
        val app = Device.boot()
        // Both location permissions are granted up front, so turning the switch on adds fences at
        // once, with no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        phone.signIn()
        phone.top!!.startActivity(Intent(app, SettingsActivity::class.java))
        phone.settle(500)
        phone.tap("Location-based reminders")
        assertTrue(phone.waitFor { Device.geofencing.added.keys == clockingPointFences })
        // A second tap turns the switch off, which must remove every fence and store the switch as
        // off.
        phone.tap("Location-based reminders")
        assertTrue(phone.waitFor { Device.geofencing.added.isEmpty() })
        assertFalse(LocationRemindersManager.getGeoNotificationsEnabled())
    }

    @Test
    fun aTransitionNotifiesOnlyWhenItFitsTheClockStateTheSwitchIsOnAndTheAppIsClosed() {
        val app = Device.boot()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        openLocationReminders()
        phone.tap("Location-based reminders")
        assertTrue(phone.waitFor { Device.geofencing.added.isNotEmpty() })
        // While the app is on screen, entering a fence posts nothing.
        Device.geofencing.cross("gl-hq", Geofence.GEOFENCE_TRANSITION_ENTER)
        phone.settle(300)
        assertTrue(notifications().isEmpty())

        // Backing out of the reminders, profile and main screens closes the app.
        phone.back()
        phone.back()
        phone.back()
        // With the app closed an exit posts nothing, while an entry asks to clock in; both fit a
        // user who is not clocked in.
        Device.geofencing.cross("gl-hq", Geofence.GEOFENCE_TRANSITION_EXIT)
        phone.settle(300)
        assertTrue(notifications().isEmpty())
        Device.geofencing.cross("gl-hq", Geofence.GEOFENCE_TRANSITION_ENTER)
        phone.settle(300)
        assertEquals("Don't forget to clock in", notifications().single().extras.getString("android.title"))

        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        LocationRemindersManager.setGeoNotificationsEnabled(false)
        Device.geofencing.cross("gl-hq", Geofence.GEOFENCE_TRANSITION_ENTER)
        phone.settle(300)
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun anEventThatCarriesAnErrorNotifiesNothingEvenWithTheClockStateUnknown() {
        val app = Device.boot()
        LocationRemindersManager.setGeoNotificationsEnabled(true)
        // The intent carries only an error code, and boot left no user signed in, so the clock
        // state is unknown; even with the switch on, nothing may be posted.
        app.sendBroadcast(Intent(app, GeofenceBroadcastReceiver::class.java).putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE))
        phone.settle(300)
        assertTrue(notifications().isEmpty())
    }
}
