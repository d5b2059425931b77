package si.welvevio.data

import android.content.SharedPreferences

import si.welvevio.helpers.SharedPreferencesProvider
import si.welvevio.helpers.gson
import si.welvevio.views.reminders.timeBasedReminders.TimeReminderSettings

class TimeReminderSettingsRepository {

    /**
     * Throws when no user is logged in, because the preferences file is named by the current user
     * id.
     */
    private val sharedPrefs: SharedPreferences = SharedPreferencesProvider.getUserSpecific()!!

    var timeReminderSettings: TimeReminderSettings?
        get() {
            val json = sharedPrefs.getString("spReminderSettings_v2", null)
            // Unparseable stored JSON reads as null settings instead of throwing.
            return try {
                gson.fromJson(json, TimeReminderSettings::class.java)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            sharedPrefs.edit()
                .putString("spReminderSettings_v2", gson.toJson(value))
                .apply()
        }
}
