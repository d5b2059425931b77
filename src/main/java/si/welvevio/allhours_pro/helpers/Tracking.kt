/*
 * Sends Segment analytics only for builds whose flavor contains "allhours"; every entry point
 * returns early otherwise. initialize installs the Segment singleton, which
 * updateUserIdentityAndGroup and trackUserEvent then reach through Analytics.with, so it has to
 * run before them. Identity traits combine the logged-in user with the current reminder settings.
 */
package si.welvevio.allhours_pro.helpers

import android.content.Context

import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits

import si.welvevio.BuildConfig
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.data.TimeReminderSettingsRepository
import si.welvevio.allhours_pro.views.reminders.locationReminders.LocationRemindersManager

object Tracking {

    /**
     * Chosen by exact match on the build type "debug"; any other build type gets the second key.
     */
    private val API_KEY
        get() = if (BuildConfig.BUILD_TYPE == "debug") {
            "YOUR_SEGMENT_DEBUG_WRITE_KEY"
        } else {
            "YOUR_SEGMENT_WRITE_KEY"
        }

    fun initialize(context: Context) {
        if (!BuildFlavor.isAllHours) {
            return
        }

        val analytics = Analytics
            .Builder(context, API_KEY)
            .trackApplicationLifecycleEvents() // Enable this to record certain application events automatically!
            .flushQueueSize(10)
            .build()

        Analytics.setSingletonInstance(analytics)
    }


    fun updateUserIdentityAndGroup(context: Context) {
        if (!BuildFlavor.isAllHours) {
            return
        }

        // Without a logged-in user nothing is identified or grouped.
        val user = LoginManager.getCurrentUser() ?: return

        val traits = Traits()
        traits["id"] = user.id

        val timeReminderSettings = TimeReminderSettingsRepository().timeReminderSettings
        traits["mobile_location_reminders"] = LocationRemindersManager.getGeoNotificationsEnabled()
        // Missing time-reminder settings are reported as disabled.
        traits["mobile_clock_reminders"] = timeReminderSettings?.isEnabled ?: false

        user.firstName?.let { traits["firstName"] = it }
        user.lastName?.let { traits["lastName"] = it }
        user.email?.let { traits["email"] = it }

        Analytics.with(context).identify(user.id, traits, null)

        // The group call is made only when an access token exists and a tenant id decodes from it.
        LoginManager.getAccessToken()?.decodeTenantId()?.let { groupId ->
            Analytics.with(context).group(groupId)
        }
    }

    /**
     * Sends the flag under the same key as the location-reminder trait set during identification.
     */
    fun trackNotificationSettingsChangedEvent(context: Context, enabled: Boolean) =
        trackUserEvent("mobile_location_reminders", enabled)

    fun trackUserEvent(eventName: String, value: Boolean) {
        if (!BuildFlavor.isAllHours) {
            return
        }

        val user = LoginManager.getCurrentUser() ?: return

        val properties = Properties()
        properties["userId"] = user.id
        properties[eventName] = value

        // The event name is fixed, so eventName serves only as the property key.
        Analytics.with(App.appContext).track("Notification Settings Changed", properties)
    }
}
