/*
 * Keeps the user's time-based reminder settings as observable state, loaded from shared
 * preferences when the view model is created. Each setter replaces the state with a changed copy.
 * A coroutine collects the state, writes each new value back to preferences as JSON and asks the
 * scheduler to reschedule reminders.
 */
package si.welvevio.allhours_pro.views.reminders.timeBasedReminders

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import org.joda.time.LocalTime

import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.helpers.Constants
import si.welvevio.allhours_pro.helpers.gson

/**
 * Preferences key under which the settings are stored as a JSON string.
 */
private const val SP_REMINDER_SETTINGS = "spReminderSettings"

class TimeBasedRemindersViewModel(
        private val preferences: SharedPreferences = App.appContext.getSharedPreferences(Constants.SharedPreferences.USER, Context.MODE_PRIVATE),
        private val remindersScheduler: TimeBasedRemindersScheduler = TimeBasedRemindersScheduler()
) : ViewModel() {

    /**
     * Assigned in init, so reading reminderSettings before initReminderSettings runs would throw.
     */
    private lateinit var _reminderSettings: MutableStateFlow<TimeReminderSettings>
    val reminderSettings: StateFlow<TimeReminderSettings>
        get() = _reminderSettings

    init {
        // Must run before listenToSettingChanges, which collects the flow created here.
        initReminderSettings()
        listenToSettingChanges()
    }

    private fun initReminderSettings() {
        val reminderSettingsJson = preferences.getString(SP_REMINDER_SETTINGS, null)
        // A missing key and JSON that fails to parse both fall back to default settings, so a bad
        // stored value does not stop construction.
        _reminderSettings = if (reminderSettingsJson != null) {
            try {
                val reminderSettings: TimeReminderSettings = gson.fromJson(reminderSettingsJson, TimeReminderSettings::class.java)
                MutableStateFlow(reminderSettings)
            } catch (_: Exception) {
                MutableStateFlow(TimeReminderSettings())
            }
        } else {
            MutableStateFlow(TimeReminderSettings())
        }
    }

    private fun listenToSettingChanges() {
        viewModelScope.launch {
            // StateFlow emits its current value on collection, so the loaded settings are saved
            // and scheduled once at start; a copy equal to the current value is not emitted again.
            reminderSettings.collect { timeReminderSettings ->
                preferences.edit()
                        .putString(SP_REMINDER_SETTINGS, gson.toJson(timeReminderSettings))
                        .apply()
                // when settings changed reschedule reminders
                remindersScheduler.updateScheduledReminders(timeReminderSettings)
            }
        }
    }

    fun toggleReminders(isEnabled: Boolean) {
        // Changes only the master switch; the per-day flags keep their values.
        _reminderSettings.value = _reminderSettings.value.copy(isEnabled = isEnabled)
    }

    fun setClockInTime(hourOfDay: Int, minute: Int) {
        // LocalTime() is the current time, so its seconds and millis carry over: at 10:15:42,
        // setClockInTime(8, 30) gives 08:30:42. Joda-Time throws for hours outside 0–23 or minutes
        // outside 0–59.
        _reminderSettings.value = _reminderSettings.value.copy(clockInTime = LocalTime().withHourOfDay(hourOfDay).withMinuteOfHour(minute))
    }

    fun setClockOutTime(hourOfDay: Int, minute: Int) {
        _reminderSettings.value = _reminderSettings.value.copy(clockOutTime = LocalTime().withHourOfDay(hourOfDay).withMinuteOfHour(minute))
    }

    fun setMondayReminder(isEnabled: Boolean) {
        _reminderSettings.value = _reminderSettings.value.copy(mondayEnabled = isEnabled)
    }

    fun setTuesdayReminder(isEnabled: Boolean) {
        _reminderSettings.value = _reminderSettings.value.copy(tuesdayEnabled = isEnabled)
    }

    fun setWednesdayReminder(isEnabled: Boolean) {
        _reminderSettings.value = _reminderSettings.value.copy(wednesdayEnabled = isEnabled)
    }

    fun setThursdayReminder(isEnabled: Boolean) {
        _reminderSettings.value = _reminderSettings.value.copy(thursdayEnabled = isEnabled)
    }

    fun setFridayReminder(isEnabled: Boolean) {
        _reminderSettings.value = _reminderSettings.value.copy(fridayEnabled = isEnabled)
    }

    fun setSaturdayReminder(isEnabled: Boolean) {
        _reminderSettings.value = _reminderSettings.value.copy(saturdayEnabled = isEnabled)
    }

    fun setSundayReminder(isEnabled: Boolean) {
        _reminderSettings.value = _reminderSettings.value.copy(sundayEnabled = isEnabled)
    }
}
