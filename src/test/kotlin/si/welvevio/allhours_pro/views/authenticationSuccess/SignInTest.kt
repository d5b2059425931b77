package si.welvevio.allhours_pro.views.authenticationSuccess

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.navigation.MainActivity

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignInTest {

    private val phone = Phone()

    @Before
    fun setUp() {
        Device.boot()
    }

    @Test
    fun signInStoresTheUserAndOpensMain() {
        phone.launch()
        phone.signInInBrowser()
        assertTrue(phone.waitFor { phone.top is MainActivity })
        assertEquals("u-ana", LoginManager.getCurrentUser()?.id)
        assertEquals("tenant-demo", LoginManager.getAccessToken()?.decodeTenantId())
    }
}
