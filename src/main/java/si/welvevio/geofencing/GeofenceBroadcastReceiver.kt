/*
 * Turns geofence transitions delivered by Play services into a local reminder notification. Each
 * event is checked against the user's stored clock status, and a notification is posted only when
 * the transition contradicts that status. Location reminders must also be enabled, and the app
 * must not be open. Events that carry an error are logged and dropped.
 */
package si.welvevio.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

import si.welvevio.App
import si.welvevio.R
import si.welvevio.data.ClockStatusRepository
import si.welvevio.helpers.Notifications
import si.welvevio.views.reminders.locationReminders.LocationRemindersManager

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "GeoFenceReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "GeoFence event received")

        // Null arguments end the call without any logging beyond the first line.
        if (context == null || intent == null) {
            return
        }

        val geofencingEvent: GeofencingEvent = GeofencingEvent.fromIntent(intent)
        // An event that carries an error has no transition to act on, so it is only logged.
        if (geofencingEvent.hasError()) {
            val errorMessage: String = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Log.d(TAG, errorMessage)
            return
        }

        val geofenceTransition = geofencingEvent.geofenceTransition
        val triggeringGeofences: List<Geofence> = geofencingEvent.triggeringGeofences
        // This is null when no clock status is stored or its status is missing, and any transition
        // then counts as a reason to notify.
        val isClockedIn = ClockStatusRepository().getClockStatus()?.status?.isClockedIn

        // Notify when the clock status is unknown or the transition contradicts it
        val shouldShowNotification = (isClockedIn == null) || ((isClockedIn && geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
                || (!isClockedIn && geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
                || (!isClockedIn && geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL))

        Log.d(TAG, "Is user clocked in: $isClockedIn; Transition type: $geofenceTransition; Is app opened: ${App.isAppOpened}")
        // App.isAppOpened suppresses the notification while the app is open.
        if (LocationRemindersManager.geoNotificationsEnabled() && shouldShowNotification && !App.isAppOpened) {
            Log.d(TAG, "Showing GeoFence notification")
            val title = context.getString(
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) R.string.geofence_notification_title_exit else R.string.geofence_notification_title_enter)
            // The body template takes the app name as its format argument.
            val body = String.format(context.getString(R.string.geofence_notification_body), context.getString(R.string.app_name))
            // Every geofence notification passes this same fixed id.
            Notifications.notify(context, title, body, 1100111)
        } else {
            Log.d(TAG, "GeoFence notification conditions not met")
        }
    }
}
