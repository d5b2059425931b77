/*
 * Shows a settings screen whose switch turns location-based reminders on or off. Each toggle saves
 * the choice at once. Turning it on starts background geofencing over the geo locations of all
 * clocking points, or first asks for location permission when it is missing. Turning it off
 * removes the geofences. The permission launcher registered in onCreate calls the same geofence
 * setup, but only when the permission is granted.
 */
package si.welvevio.allhours_pro.views.reminders.locationReminders

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import io.reactivex.rxjava3.schedulers.Schedulers
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.data.ClockingPointsRepository
import si.welvevio.allhours_pro.geofencing.GeoFencingManager
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.helpers.Tracking
import si.welvevio.allhours_pro.models.api.GeoFenceLocation

class LocationBasedRemindersActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; the safe-call launches do nothing while it is still null.
     */
    private var backgroundPermissionRequest: ActivityResultLauncher<String>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_reminders)

        findViewById<MaterialToolbar>(R.id.toolbar).setTitleCentered(true)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Registered during onCreate because result launchers must exist before the activity
        // starts; a denied result does nothing here.
        backgroundPermissionRequest = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                setupGeoNotifications()
            }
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
        // The saved state is applied before the listener is attached, so restoring it does not run
        // geoNotificationSettingChanged.
        findViewById<SwitchCompat>(R.id.geoNotificationsSwitch).isChecked = LocationRemindersManager.getGeoNotificationsEnabled()
        findViewById<SwitchCompat>(R.id.geoNotificationsSwitch).setOnCheckedChangeListener { _, isChecked ->
            geoNotificationSettingChanged(isChecked)
        }
    }

    private fun geoNotificationSettingChanged(isChecked: Boolean) {
        // Saved before any permission check, so the stored value follows the switch whatever the
        // permission outcome.
        LocationRemindersManager.setGeoNotificationsEnabled(isChecked)

        // From API 29 background access is its own permission; below that, fine location already
        // covers background use.
        val backgroundPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        else
            Manifest.permission.ACCESS_FINE_LOCATION

        val hasLocationPermissions = ContextCompat.checkSelfPermission(
            this,
            backgroundPermission
        ) == PackageManager.PERMISSION_GRANTED

        if (isChecked)
            if (hasLocationPermissions) {
                setupGeoNotifications()
            } else {
                requestLocationPermissions()
            }
        else
            GeoFencingManager.removeGeoFences(this)
        // Tracking runs for both on and off, even while a permission request is still pending.
        Tracking.trackNotificationSettingsChangedEvent(this, isChecked)
        Tracking.updateUserIdentityAndGroup(this)
    }

    private fun setupGeoNotifications() {
        // Fetch and result handling both stay on the IO scheduler, so startBackgroundGeoFencing is
        // called off the main thread.
        ClockingPointsRepository().getClockingPoints()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { locations ->

                val geoLocations = arrayListOf<GeoFenceLocation>()
                // Flattens every clocking point's geo locations into one list, e.g. points with 2
                // and 3 locations give 5 geofences.
                locations.forEach {
                    geoLocations.addAll(it.geoLocations)
                }

                GeoFencingManager.startBackgroundGeoFencing(
                    this,
                    geoLocations
                )
            }
    }

    private fun requestLocationPermissions() {
        // From API 29 the dialog explains background location first; older versions ask for fine
        // location at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Dialogs.showAlertDialog(
                this,
                getString(R.string.settings_missing_location_warning_title),
                getString(R.string.settings_missing_location_warning_description)
            ) {
                // Launched only from the dialog callback, after the explanation is shown.
                backgroundPermissionRequest?.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        } else {
            backgroundPermissionRequest?.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }
}
