/*
 * Shows a user profile screen built with Jetpack Compose, with the user's name and avatar, buttons
 * to the two reminder screens, and a log-out link. The UI reads the user from the view model and
 * sends taps back to it. Navigation that depends on the view model's decision goes through two
 * LiveData flags, didLogOut and openSecretMenu, which initData observes. Both lead to other
 * activities: the splash screen with the whole task cleared, or the API-change screen with this
 * activity finished.
 */
package si.welvevio.allhours_pro.views.userProfile

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.decorateCardBackground
import si.welvevio.allhours_pro.views.changeApi.ChangeApiActivity
import si.welvevio.allhours_pro.views.common.AvatarView
import si.welvevio.allhours_pro.views.common.compose.SettingButton
import si.welvevio.allhours_pro.views.common.compose.Toolbar
import si.welvevio.allhours_pro.views.reminders.locationReminders.LocationBasedRemindersActivity
import si.welvevio.allhours_pro.views.reminders.timeBasedReminders.TimeBasedRemindersActivity
import si.welvevio.allhours_pro.views.splash.SplashActivity

class UserProfileActivity : ComponentActivity() {

    /**
     * viewModels() scopes the view model to this activity, so user, log-out and secret-menu state
     * survive recreation such as rotation.
     */
    private val viewModel: UserProfileViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                MainView()
            }
        }
        // Both observers are bound to this activity's lifecycle, so events are delivered only
        // while it is at least started and stop when it is destroyed.
        initData()
    }

    @Composable
    fun MainView() {
        // The toolbar's second lambda closes the screen with finish(); the third forwards every
        // tap to secretClick(), and the view model alone decides, through openSecretMenu, when
        // those taps open the hidden menu.
        Scaffold(topBar = {
            Toolbar(
                    stringResource(R.string.user_profile_title),
                    { finish() },
                    { viewModel.secretClick() }
            )
        }) {
            Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 28.dp), content = {
                Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                ) {
                    ProfileSection()
                    Spacer(Modifier.height(32.dp))
                    RemindersSection()
                    Spacer(Modifier.height(32.dp))
                    LogOutButton()
                }
            })
        }
    }

    @Composable
    private fun ProfileSection() {
        // collectAsState recomposes this section whenever the user value changes; the !! below
        // requires the user to be non-null each time this section is composed, and it throws
        // NullPointerException otherwise.
        val state = viewModel.user.collectAsState()
        Column(verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
            // Section headers use 60% alpha and 13sp medium-weight text, matching the reminders
            // header below.
            Text(
                    stringResource(R.string.user_profile_section_profile),
                    modifier = Modifier.alpha(0.6f),
                    fontWeight = FontWeight.Medium,
                    fontSize = 13.sp
            )
            Spacer(Modifier.height(2.dp))
            Box(
                    modifier = Modifier
                            .fillMaxWidth()
                            .decorateCardBackground()
                            .padding(10.dp),
                    contentAlignment = Alignment.TopStart,
                    content = {
                        Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                                content = {
                                    AvatarView(state.value!!.fullName, Modifier.size(52.dp, 52.dp))
                                    Text(
                                            state.value!!.fullName,
                                            modifier = Modifier.padding(start = 12.dp),
                                            color = colorResource(id = R.color.text_dark),
                                            fontSize = 16.sp,
                                    )
                                }
                        )
                    },
            )
        }
    }

    @Composable
    private fun RemindersSection() {
        Column(verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
            Text(
                    text = stringResource(R.string.user_profile_section_reminders),
                    modifier = Modifier.alpha(0.6f),
                    fontWeight = FontWeight.Medium,
                    fontSize = 13.sp
            )
            Spacer(Modifier.height(2.dp))
            // Each button only starts its reminders activity on top of this one, so pressing back
            // returns here.
            SettingButton.Action(stringResource(R.string.user_profile_location_based_reminder_button),
                    { openLocationBasedRemindersActivity() })
            Spacer(Modifier.height(10.dp))
            SettingButton.Action(stringResource(R.string.user_profile_time_based_reminder_button),
                    { openTimeBasedRemindersActivity() })
        }
    }

    @Composable
    private fun LogOutButton() {
        // A tap only asks the view model to log out; navigation happens later in userLoggedOut,
        // once didLogOut emits true.
        Text(
                text = stringResource(id = R.string.user_profile_log_out),
                modifier = Modifier
                        .padding(start = 16.dp)
                        .clickable {
                            viewModel.logOut()
                        },
                color = colorResource(id = R.color.blue),
                fontSize = 16.sp
        )
    }

    @Preview(showBackground = true)
    @Composable
    fun DefaultPreview() {
        MaterialTheme {
            MainView()
        }
    }

    private fun initData() {
        // Only true values act; a false emission is ignored, so the view model can reset either
        // flag without causing navigation.
        viewModel.didLogOut.observe(this) { if (it) userLoggedOut() }
        viewModel.openSecretMenu.observe(this) {
            if (it) openSecretMenu()
        }
    }

    private fun userLoggedOut() {
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task before
        // SplashActivity starts, so back cannot return to this logged-in screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun openLocationBasedRemindersActivity() {
        val intent = Intent(this, LocationBasedRemindersActivity::class.java)
        startActivity(intent)
    }

    private fun openTimeBasedRemindersActivity() {
        val intent = Intent(this, TimeBasedRemindersActivity::class.java)
        startActivity(intent)
    }

    private fun openSecretMenu() {
        val intent = Intent(this, ChangeApiActivity::class.java)
        startActivity(intent)
        // Finishing removes this profile screen, so leaving ChangeApiActivity with back does not
        // return here.
        finish()
    }
}
