/*
 * Sets up process-wide services at application start and exposes the application context and a
 * foreground check through the companion object. onCreate stores the context before anything else,
 * since tracking setup and every App.appContext reader, such as the repositories' preference
 * lookups, need it.
 */
package si.welvevio.allhours_pro

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import net.danlew.android.joda.JodaTimeAndroid
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import si.welvevio.allhours_pro.helpers.Localization
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.Tracking

class App : MultiDexApplication(), LifecycleObserver {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        JodaTimeAndroid.init(this)
        Tracking.initialize(appContext)
        Tracking.updateUserIdentityAndGroup(appContext)

        Localization.initialize()

        // The Crashlytics user id is set only when a user with an id is already logged in.
        LoginManager.currentUser?.id?.let {
            FirebaseCrashlytics.getInstance().setUserId(it)
        }

        val beaconManager = BeaconManager.getInstanceForApplication(appContext)

        // ibeacon layout
        beaconManager.beaconParsers.add(BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"))
        beaconManager.setEnableScheduledScanJobs(false)
        // Errors RxJava cannot deliver to any subscriber are printed instead of going to the
        // default handler.
        RxJavaPlugins.setErrorHandler { e -> System.out.print(e) }
    }

    companion object {
        lateinit var appContext: Context  //for get context anywhere in this app
            private set

        /**
         * True only while the process lifecycle is STARTED or RESUMED, that is while some activity
         * is visible; CREATED alone counts as not opened.
         */
        val isAppOpened: Boolean
            get() {
                val appState = ProcessLifecycleOwner.get().lifecycle.currentState
                return appState == Lifecycle.State.STARTED || appState == Lifecycle.State.RESUMED
            }
    }
}
