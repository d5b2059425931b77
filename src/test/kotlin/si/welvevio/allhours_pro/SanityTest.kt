package si.welvevio.allhours_pro

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SanityTest {
    @Test
    fun resources() {
        assertEquals("allhours", RuntimeEnvironment.getApplication().getString(R.string.app_name))
    }
}
