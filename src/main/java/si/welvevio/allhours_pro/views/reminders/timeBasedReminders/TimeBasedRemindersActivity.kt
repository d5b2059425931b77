/*
 * Shows and edits the time-based reminder settings in a Compose screen backed by
 * TimeBasedRemindersViewModel. MainView reads the view model's reminderSettings flow as Compose
 * state, and each control sends its change back through a view-model setter. When the new settings
 * are emitted, the screen recomposes with the updated values. The master switch's isEnabled flag
 * is passed to every time and day control, and it also dims their section labels, so those
 * controls follow the switch state.
 */
package si.welvevio.allhours_pro.views.reminders.timeBasedReminders

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.views.common.compose.SettingButton
import si.welvevio.allhours_pro.views.common.compose.Toolbar

/**
 * The activity holds no reminder state itself. All values come from the view model, so it only
 * wires the UI to that view model and closes the screen.
 */
class TimeBasedRemindersActivity : ComponentActivity() {

    /**
     * The viewModels() delegate creates the view model lazily on first access and scopes it to
     * this activity. The same instance survives configuration changes, so settings shown after a
     * rotation come from the existing instance.
     */
    private val viewModel: TimeBasedRemindersViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is wrapped in MaterialTheme so that the Material Scaffold and Text
        // components used in MainView get theme values.
        setContent {
            MaterialTheme {
                MainView()
            }
        }
    }

    /**
     * Builds the whole screen from one reminderSettings snapshot. Any new settings emitted by the
     * view model recompose every control, so the switch, times and day boxes always show the same
     * snapshot.
     */
    @Composable
    fun MainView() {

        // state
        val reminderSettings by viewModel.reminderSettings.collectAsState()

        // UI
        Scaffold(
            topBar = { Toolbar(stringResource(id = R.string.app_name), {
                // The toolbar's navigation action only finishes the activity. Changes have already
                // been sent to the view model as each control was used, so there is nothing to
                // save here.
                finish() }) }
        ) {
            // The column scrolls vertically because the header, two time rows and seven day rows
            // can be taller than the screen.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The section header is drawn at 0.6 alpha as a dimmed caption. Unlike the later
                // headers, its alpha does not depend on isEnabled.
                Text(
                    text = stringResource(id = R.string.time_based_reminders_title),
                    modifier = Modifier.alpha(0.6f),
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 13.sp
                )

                Text(
                    text = stringResource(id = R.string.time_based_reminders_description),
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )

                Spacer(modifier = Modifier.height(10.dp))

                // The master switch passes its new boolean straight to toggleReminders. Its
                // isEnabled value then drives every isEnabled argument and header alpha below.
                SettingButton.Switch(
                    stringResource(id = R.string.time_based_reminders_switch),
                    isOn = reminderSettings.isEnabled,
                    toggle = { viewModel.toggleReminders(it) }
                )

                Spacer(modifier = Modifier.height(40.dp))

                // The header alpha is 0.6 when reminders are on and 0.4 when off, so the header
                // looks disabled along with its controls.
                Text(
                    text = stringResource(id = R.string.time_based_reminders_time),
                    modifier = Modifier.alpha(if (reminderSettings.isEnabled) 0.6f else 0.4f),
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 13.sp
                )

                Spacer(modifier = Modifier.height(4.dp))

                // The stored clock-in time is turned into today's date-time only so getTimeString
                // can format it for display. The picker result is saved as separate hours and
                // minutes, not as this value.
                val reminderSettingsClockInTime = reminderSettings.clockInTime.toDateTimeToday()
                // A tap opens the time picker. The chosen hours and minutes reach the view model
                // only through the callback, so dismissing the picker without that callback leaves
                // the stored time unchanged. The row is passed isEnabled from the master switch.
                SettingButton.Value(
                    title = stringResource(id = R.string.time_based_reminders_clock_in),
                    value = reminderSettingsClockInTime.getTimeString(),
                    onClick = {
                        Dialogs.showTimePicker(this@TimeBasedRemindersActivity) { hours, minutes ->
                            viewModel.setClockInTime(hours, minutes)
                        }
                    },
                    isEnabled = reminderSettings.isEnabled
                )

                Spacer(modifier = Modifier.height(4.dp))

                // Same flow as clock-in, but the result goes to setClockOutTime. The code does not
                // compare the two times.
                val reminderSettingsClockOutTime = reminderSettings.clockOutTime.toDateTimeToday()
                SettingButton.Value(
                    title = stringResource(id = R.string.time_based_reminders_clock_out),
                    value = reminderSettingsClockOutTime.getTimeString(),
                    onClick = {
                        Dialogs.showTimePicker(this@TimeBasedRemindersActivity) { hours, minutes ->
                            viewModel.setClockOutTime(hours, minutes)
                        }
                    },
                    isEnabled = reminderSettings.isEnabled
                )

                Spacer(modifier = Modifier.height(20.dp))

                Text(
                    text = stringResource(id = R.string.time_based_reminders_days),
                    modifier = Modifier.alpha(if (reminderSettings.isEnabled) 0.6f else 0.4f),
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 13.sp
                )

                Spacer(modifier = Modifier.height(4.dp))

                // Each weekday checkbox reads its own flag and writes through its own setter, with
                // the new checked value as it. All seven boxes are passed the master switch's
                // isEnabled, so the day choices keep their values while reminders are turned off.
                SettingButton.CheckBox(
                    title = stringResource(id = R.string.day_monday),
                    value = reminderSettings.mondayEnabled,
                    onClick = {
                        viewModel.setMondayReminder(it)
                    },
                    isEnabled = reminderSettings.isEnabled
                )

                Spacer(modifier = Modifier.height(4.dp))

                SettingButton.CheckBox(
                    title = stringResource(id = R.string.day_tuesday),
                    value = reminderSettings.tuesdayEnabled,
                    onClick = {
                        viewModel.setTuesdayReminder(it)
                    },
                    isEnabled = reminderSettings.isEnabled
                )

                Spacer(modifier = Modifier.height(4.dp))

                SettingButton.CheckBox(
                    title = stringResource(id = R.string.day_wednesday),
                    value = reminderSettings.wednesdayEnabled,
                    onClick = {
                        viewModel.setWednesdayReminder(it)
                    },
                    isEnabled = reminderSettings.isEnabled
                )

                Spacer(modifier = Modifier.height(4.dp))

                SettingButton.CheckBox(
                    title = stringResource(id = R.string.day_thursday),
                    value = reminderSettings.thursdayEnabled,
                    onClick = {
                        viewModel.setThursdayReminder(it)
                    },
                    isEnabled = reminderSettings.isEnabled
                )

                Spacer(modifier = Modifier.height(4.dp))

                SettingButton.CheckBox(
                    title = stringResource(id = R.string.day_friday),
                    value = reminderSettings.fridayEnabled,
                    onClick = {
                        viewModel.setFridayReminder(it)
                    },
                    isEnabled = reminderSettings.isEnabled
                )

                Spacer(modifier = Modifier.height(4.dp))

                SettingButton.CheckBox(
                    title = stringResource(id = R.string.day_saturday),
                    value = reminderSettings.saturdayEnabled,
                    onClick = {
                        viewModel.setSaturdayReminder(it)
                    },
                    isEnabled = reminderSettings.isEnabled
                )

                Spacer(modifier = Modifier.height(4.dp))

                SettingButton.CheckBox(
                    title = stringResource(id = R.string.day_sunday),
                    value = reminderSettings.sundayEnabled,
                    onClick = {
                        viewModel.setSundayReminder(it)
                    },
                    isEnabled = reminderSettings.isEnabled
                )

            }
        }
    }

    /**
     * The preview renders the same MainView inside MaterialTheme, so it builds the screen through
     * the same viewModel-backed path as the running activity.
     */
    @Preview(showBackground = true)
    @Composable
    fun DefaultPreview() {
        MaterialTheme {
            MainView()
        }
    }

}
