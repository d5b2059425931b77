/*
 * Covers sign-in through the stubbed browser flow and a refused sign-in. It also covers the token
 * refresh path: an expired token refreshed once on a live call, and a revoked refresh token that
 * ends back on the authorize page with no user stored.
 */
package si.welvevio.allhours_pro.views.authenticationSuccess

import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.clients.StatisticsClient
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.navigation.MainActivity

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignInTest {

    private val phone = Phone()

    @Test
    fun signInStoresTheUserAndOpensMain() {
        Device.boot()
        phone.launch()
        phone.signInInBrowser()
        assertTrue(phone.waitFor { phone.top is MainActivity })
        assertEquals("u-ana", LoginManager.getCurrentUser()?.id)
        // decodeTenantId reads the tenant from the stored token, so this checks that the token
        // itself was stored, not only the user.
        assertEquals("tenant-demo", LoginManager.getAccessToken()?.decodeTenantId())
    }

    @Test
    fun refusedSignInShowsTheErrorAndStartsAgain() {
        // A boot user the stubs don't know makes them refuse the sign-in.
        Device.boot("nobody")
        phone.launch()
        phone.signInInBrowser()
        assertTrue(phone.top is AuthenticationSuccessActivity)
        assertTrue(phone.texts().contains("Oops"))
        phone.tap("Ok")
        // Ok restarts the flow. The browser is back on the authorize path and no user was kept.
        assertTrue(phone.waitFor { phone.browserPage?.path == "/connect/authorize" })
        assertNull(LoginManager.getCurrentUser())
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndAFailedRefreshLogsOut() {
        Device.boot()
        phone.signIn()
        val token = LoginManager.getAccessToken()!!.accessToken
        val refreshToken = LoginManager.getAccessToken()!!.refreshToken
        val logged = ArrayList<String>()
        // OkHttp's logger is opened to every level and captured, so the test can check that no
        // message holds either token.
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient").apply { level = Level.ALL }
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        Device.stubs.expireAccessTokens()
        // A blocking call made with an expired token must still return the user, which needs a
        // refresh and a retry.
        assertEquals("u-ana", RestClient.apiService.getUser().blockingGet().id)
        okHttpLog.removeHandler(handler)
        assertNotEquals(token, LoginManager.getAccessToken()!!.accessToken)
        assertTrue("A release build logs no token: $logged", logged.none { refreshToken in it || token in it })

        Device.stubs.expireAccessTokens()
        Device.stubs.revokeRefreshTokens()
        // No assertion is made on this call itself. The logout shows through the browser page and
        // the cleared user.
        StatisticsClient().getPresenceStatus(null)
        assertTrue(phone.waitFor { phone.browserPage?.path == "/connect/authorize" })
        assertNull(LoginManager.getCurrentUser())
    }
}
