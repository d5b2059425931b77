/*
 * Checks where the splash screen sends the app. With no user it starts AppAuth's
 * AuthorizationManagementActivity to sign in, and with a stored user it starts MainActivity. setUp
 * boots the device before each test, which logs out, so only the second test has a user.
 */
package si.welvevio.allhours_pro.views.splash

import net.openid.appauth.AuthorizationManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.gson
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.views.navigation.MainActivity

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SplashActivityTest {

    @Before
    fun setUp() {
        Device.boot()
    }

    @Test
    fun withoutUserSendsTheSignInRequest() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        // Only the class of the first activity the splash started is compared.
        assertEquals(AuthorizationManagementActivity::class.java.name, next.component?.className)
    }

    @Test
    fun withUserOpensMain() {
        // The user is built from JSON with gson, so only these four fields are set.
        LoginManager.setCurrentUser(gson.fromJson("""{"Id":"u1","FirstName":"Ana","LastName":"Novak","ResponseBalanceType":0}""", User::class.java))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
