/*
 * Drives the signed-in main screen through Phone and Device. It checks which bottom tabs a user's
 * privileges show, how back unwinds the tabs, where the profile avatar sits, and the profile
 * screen's log out and hidden Change API entry. Each test first calls Device.boot. That resets the
 * stub servers' data, logs out and names whom sign-in signs in, so the tests don't depend on the
 * order they run in.
 */
package si.welvevio.allhours_pro.views.navigation

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.changeApi.ChangeApiActivity
import si.welvevio.allhours_pro.views.timelines.TimelineTabsFragment
import si.welvevio.allhours_pro.views.userProfile.UserProfileActivity
import si.welvevio.allhours_pro.network.ApiEnvironment

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainActivityTest {

    private val phone = Phone()

    @Test
    fun tabsFollowPrivilegesAndBackGoesHomeFirst() {
        // The asserts below expect u-bor to see Absences but neither Presence nor Admin.
        Device.boot("u-bor")
        val main = phone.signIn()
        val menu = main.findViewById<BottomNavigationView>(R.id.bnv).menu
        assertTrue(menu.findItem(R.id.navigationAbsences).isVisible)
        assertFalse(menu.findItem(R.id.navigationPresence).isVisible)
        assertFalse(menu.findItem(R.id.navigationAdmin).isVisible)

        main.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.navigationHistory
        phone.settle(500)
        // The first back from a non-home tab switches to Home instead of finishing; only the
        // second back, from Home, finishes the activity.
        phone.back()
        assertFalse(main.isFinishing)
        assertEquals(R.id.navigationHome, main.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId)
        phone.back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theAvatarSits16dpFromTheEdgeWhateverThePanelsPhysicalDpi() {
        // Only the physical xdpi changes, and the expected x is 16 dp times density, so the offset
        // must follow density alone; at density 2.0 that is x = 32 px.
        Device.boot().resources.displayMetrics.xdpi = 403f
        val main = phone.signIn()
        assertEquals(16 * main.resources.displayMetrics.density, main.findViewById<ComposeView>(R.id.profileView).x)
    }

    @Test
    fun profileLogsOutAndTenTitleTapsOpenChangeApi() {
        Device.boot()
        val main = phone.signIn()
        main.findViewById<ComposeView>(R.id.profileView).performClick()
        phone.settle(500)
        assertTrue(phone.top is UserProfileActivity)
        assertTrue(phone.texts().contains("Ana Novak"))

        // Ten taps on the Profile title must open ChangeApiActivity; the cast below throws if they
        // don't.
        repeat(10) { phone.tap("Profile") }
        val changeApi = phone.top as ChangeApiActivity

        phone.tap("Custom")
        // Saving Custom finishes the screen and logs the user out; the Custom environment then
        // reads the stub servers' URLs that Device.boot stored in the api preferences.
        phone.tap("Save")
        assertTrue(changeApi.isFinishing)
        assertNull(LoginManager.getCurrentUser())
        assertEquals(Device.stubs.apiUrl, ApiEnvironment.Custom.apiUrl)
        assertEquals("${Device.stubs.baseUrl}connect/token", ApiEnvironment.Custom.tokenEndpoint)
    }

    @Test
    fun logOutReturnsToSignIn() {
        Device.boot()
        phone.signIn()
        phone.top!!.findViewById<ComposeView>(R.id.profileView).performClick()
        phone.settle(500)
        phone.tap("Log out")
        assertNull(LoginManager.getCurrentUser())
        // After log out the app starts sign-in again, seen as the browser being sent to the
        // authorize path.
        assertTrue(phone.waitFor { phone.browserPage?.path == "/connect/authorize" })
    }
}
