/*
 * Stores a single TimeReminderSettings object as a JSON string in the user preferences file,
 * parsing it with gson on every read and writing it back with apply().
 */
package si.welvevio.allhours_pro.data

import android.content.SharedPreferences

import android.content.Context
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.helpers.Constants
import si.welvevio.allhours_pro.helpers.gson
import si.welvevio.allhours_pro.views.reminders.timeBasedReminders.TimeReminderSettings

class TimeReminderSettingsRepository {

    /**
     * The file and key that TimeBasedRemindersViewModel stores the settings under.
     */
    private val sharedPrefs: SharedPreferences =
        App.appContext.getSharedPreferences(Constants.SharedPreferences.USER, Context.MODE_PRIVATE)

    var timeReminderSettings: TimeReminderSettings?
        get() {
            // A missing key gives null here, and gson returns null for null input, so settings
            // never saved read as null.
            val json = sharedPrefs.getString("spReminderSettings", null)
            // Unparseable stored JSON reads as null settings instead of throwing.
            return try {
                gson.fromJson(json, TimeReminderSettings::class.java)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            // apply() writes to disk in the background, but later reads in this process already
            // see the new value.
            sharedPrefs.edit()
                .putString("spReminderSettings", gson.toJson(value))
                .apply()
        }
}
