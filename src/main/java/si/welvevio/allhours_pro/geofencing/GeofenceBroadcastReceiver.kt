/*
 * Reacts to geofence transition broadcasts by deciding whether to post a location reminder
 * notification. It reads the GeofencingEvent from the intent and drops it if the event is missing
 * or has an error. It then reads the current clock-in state synchronously from
 * ClockStatusManager's flow and classifies the transition as relevant or not. A notification is
 * posted only when location reminders are enabled, the transition is relevant and App.isAppOpened
 * is false; otherwise the outcome is only logged.
 */
package si.welvevio.allhours_pro.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.ClockStatusManager
import si.welvevio.allhours_pro.helpers.Notifications
import si.welvevio.allhours_pro.views.reminders.locationReminders.LocationRemindersManager

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "GeoFenceReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "GeoFence event received")

        context ?: return
        intent ?: return

        // fromIntent can return null when the intent carries no geofencing data, so such
        // broadcasts end here with nothing logged beyond the first line.
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        if (geofencingEvent.hasError()) {
            val errorMessage = GeofenceStatusCodes
                .getStatusCodeString(geofencingEvent.errorCode)
            Log.d(TAG, errorMessage)
            return
        }

        val geofenceTransition = geofencingEvent.geofenceTransition
        val triggeringGeofences = geofencingEvent.triggeringGeofences
        val clockStatusManager = ClockStatusManager(context)
        // runBlocking holds the receiver thread until the flow's first value arrives, because
        // onReceive has to finish synchronously; a null value means the clock state is unknown.
        val isClockedIn = runBlocking {
            clockStatusManager.isClockedInFlow.first()
        }

        // An unknown clock state makes every transition relevant. For example, clocked in with
        // EXIT is relevant, clocked in with ENTER is not, and clocked out with DWELL is relevant.
        val isGeofenceReminderRelevant = when {
            isClockedIn == null -> true
            isClockedIn && geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT -> true // Clocked in and exiting
            !isClockedIn && geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER -> true // Clocked out and entering
            !isClockedIn && geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL -> true
            else -> false // Irrelevant GeoFence
        }

        Log.d(TAG, "Is user clocked in: $isClockedIn; " +
                "Transition type: $geofenceTransition; " +
                "Is app opened: ${App.isAppOpened}")

        // All three must hold: reminders enabled, a relevant transition, and App.isAppOpened
        // false.
        if (LocationRemindersManager.getGeoNotificationsEnabled()
            && isGeofenceReminderRelevant
            && !App.isAppOpened) { // App is not opened right now
            Log.d(TAG, "Showing GeoFence notification")
            // Only EXIT gets the exit title; ENTER, DWELL and an unknown-state transition all use
            // the enter title.
            val notificationType = context.getString(
                when (geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_EXIT -> R.string.geofence_notification_title_exit
                else -> R.string.geofence_notification_title_enter
            })
            val notificationBody = context.getString(R.string.geofence_notification_body)
            Notifications.notify(context, notificationType, notificationBody, 1100111)
        } else {
            Log.d(TAG, "GeoFence notification conditions not met")
        }
    }

}
