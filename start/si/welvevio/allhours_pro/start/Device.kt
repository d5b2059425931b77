// The device's part when the app runs under Robolectric: what Android and the phone provide that
// Robolectric leaves out. Used by the start command and by the tests.
package si.welvevio.allhours_pro.start

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.segment.analytics.Analytics
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.views.reminders.locationReminders.LocationRemindersManager
import si.welvevio.stubs.StubServer

object Device {

    private const val BROWSER_PACKAGE = "org.example.browser"

    /** The stub servers (stubs/server), started once for the whole run. */
    val stubs: StubServer by lazy { StubServer(File(System.getProperty("project.root", "."), "stubs/server/data.json")).start() }

    /** Play services' geofences on this phone, kept from the boot on. */
    var geofencing = PlayServicesGeofencing()
        private set

    /**
     * Starts the app as a phone would. Android grants a manifest's normal permissions (INTERNET)
     * at install and Robolectric grants none, so they are granted before the lazily created App
     * starts (callers use @LazyApplication). A phone starts each process fresh while Robolectric
     * keeps static state between tests, so an earlier run's Segment client, user and location
     * reminders switch (kept by objects that hold the old preferences) are cleared,
     * and the stub servers go back to their starting data. [signInUserId] is whom sign-in signs in.
     */
    fun boot(signInUserId: String = "u-ana"): Application {
        val anyContext = object : ContextWrapper(null) {
            override fun getDeviceId() = 0
        }
        shadowOf(anyContext).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        Analytics::class.java.getDeclaredField("INSTANCES").apply { isAccessible = true }
            .let { (it.get(null) as MutableList<*>).clear() }
        Analytics::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        recogniseAndroid()
        stubs.reset()
        stubs.signInUserId = signInUserId
        geofencing = PlayServicesGeofencing()
        val app = RuntimeEnvironment.getApplication()
        startProviders(app)
        LoginManager.logOut()
        LocationRemindersManager.setGeoNotificationsEnabled(false)
        installBrowser(app)
        useStubs(app)
        return app
    }

    /**
     * Android creates the manifest's content providers as the process starts, and Robolectric does
     * not; lifecycle-process's provider is what starts ProcessLifecycleOwner, which tells whether
     * the app is open. That owner is one per process, so an earlier run's counts are cleared first.
     */
    private fun startProviders(app: Application) {
        val owner = ProcessLifecycleOwner.get()
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true, "mRegistry" to LifecycleRegistry(owner))
            .forEach { (name, value) -> ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value) }
        @Suppress("UNCHECKED_CAST")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /** The Change API screen's Custom environment, pointed at the stub servers. */
    private fun useStubs(app: Application) {
        app.getSharedPreferences("api", Context.MODE_PRIVATE).edit()
            .putString("activeEnvironment", "Custom")
            .putString("custom_api_url", stubs.apiUrl)
            .putString("custom_identity_server_url", stubs.baseUrl)
            .commit()
    }

    /**
     * Retrofit finds Android by the VM's name, which on this JVM is not "Dalvik", and then runs
     * callbacks on its own threads instead of the main thread as on a phone. Its platform is
     * chosen once, so it is chosen here with the phone's VM name, and the JVM's name comes back.
     * OkHttp's own log of each request goes to the device log, not this console.
     */
    private fun recogniseAndroid() {
        val vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, Device::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vmName)
        }
        okHttpLog.level = Level.WARNING
    }

    /** Held, as a logger's level is lost when the logger is collected. */
    private val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")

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
