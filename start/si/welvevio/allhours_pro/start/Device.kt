// The device's part when the app runs under Robolectric: what Android and the phone provide that
// Robolectric leaves out. Used by the start command and by the tests.
package si.welvevio.allhours_pro.start

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.segment.analytics.Analytics
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import si.welvevio.allhours_pro.helpers.LoginManager

object Device {

    private const val BROWSER_PACKAGE = "org.example.browser"

    /**
     * Starts the app as a phone would. Android grants a manifest's normal permissions (INTERNET)
     * at install and Robolectric grants none, so they are granted before the lazily created App
     * starts (callers use @LazyApplication). A phone starts each process fresh while Robolectric
     * keeps static state between tests, so an earlier run's Segment client and user are cleared.
     */
    fun boot(): Application {
        val anyContext = object : ContextWrapper(null) {
            override fun getDeviceId() = 0
        }
        shadowOf(anyContext).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        Analytics::class.java.getDeclaredField("INSTANCES").apply { isAccessible = true }
            .let { (it.get(null) as MutableList<*>).clear() }
        Analytics::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        LoginManager.logOut()
        installBrowser(app)
        return app
    }

    /** A browser that handles http and https links, as AppAuth looks for one to sign in with. */
    private fun installBrowser(app: Application) {
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = BROWSER_PACKAGE
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
            applicationInfo = ApplicationInfo().apply { packageName = BROWSER_PACKAGE }
        })
        val browser = ComponentName(BROWSER_PACKAGE, "$BROWSER_PACKAGE.Browser")
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }
}
