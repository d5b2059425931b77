/*
 * Shows the settings screen with a geo-notification switch and connects it to geofencing. Flipping
 * the switch saves the choice in SettingsManager. It then either registers geofences, asks for the
 * location permission first, or removes geofences, and reports the change to Tracking. The
 * permission launcher is registered in onCreate, and its callback sets up geofences only when the
 * permission is granted. Geofence setup loads clocking points on an IO thread and hands all their
 * geo locations to GeoFencingManager in one call.
 */
package si.welvevio.allhours_pro.views.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_settings.*
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.data.ClockingPointsRepository
import si.welvevio.allhours_pro.geofencing.GeoFencingManager
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.helpers.SettingsManager
import si.welvevio.allhours_pro.helpers.Tracking
import si.welvevio.allhours_pro.models.api.GeoFenceLocation

class SettingsActivity : AppCompatActivity() {

    /**
     * Null until onCreate registers it; it is launched only from requestLocationPermissions.
     */
    private var backgroundPermissionRequest: ActivityResultLauncher<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        toolbar.setTitleCentered(true)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Registration has to happen before the activity is started, so it sits in onCreate rather
        // than in the switch handler.
        backgroundPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) setupGeoNotifications()
        }

        initSettingViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true

        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun initSettingViews() {
        // The saved value is applied before the listener is attached, so restoring it does not
        // re-run geofence setup or tracking.
        geoNotificationsSwitch.isChecked = SettingsManager.geoNotificationsEnabled
        geoNotificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            geoNotificationSettingChanged(isChecked)
        }
    }

    private fun geoNotificationSettingChanged(isChecked: Boolean) {
        SettingsManager.geoNotificationsEnabled = isChecked

        // From Android 10 (API 29) background access is a separate permission, so that is the one
        // checked there.
        val locationPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            Manifest.permission.ACCESS_FINE_LOCATION
        }
        val permissionGranted = ContextCompat.checkSelfPermission(this, locationPermission) == PackageManager.PERMISSION_GRANTED

        if (isChecked) {
            if (permissionGranted) {
                setupGeoNotifications()

            } else {
                requestLocationPermissions()
            }
        } else {
            GeoFencingManager.removeGeoFences(this)
        }

        Tracking.trackNotificationSettingsChangedEvent(this, isChecked)
        Tracking.updateUserIdentityAndGroup(this)
    }

    private fun setupGeoNotifications() {
        // Both the work and the result callback run on the IO scheduler. Each clocking point's
        // geoLocations are appended into one flat list, so a location shared by two points appears
        // twice.
        ClockingPointsRepository().getClockingPoints()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { clockingPoints ->
                    val geoLocations = ArrayList<GeoFenceLocation>()
                    clockingPoints.forEach { clockingPoint ->
                        geoLocations.addAll(clockingPoint.geoLocations)
                    }

                    GeoFencingManager.startBackgroundGeoFencing(this, geoLocations)
                }
    }

    private fun requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and later an explanation dialog is shown first, and the permission request
            // is launched from the dialog's callback.
            Dialogs.showAlertDialog(this, getString(R.string.settings_missing_location_warning_title), getString(R.string.settings_missing_location_warning_description)) {
                backgroundPermissionRequest?.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        } else {
            // Below Android 10 fine location covers the background too.
            backgroundPermissionRequest?.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }
}
