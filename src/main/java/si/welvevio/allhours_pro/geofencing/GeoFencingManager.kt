/*
 * Works out which clocking points the device is currently at, from GPS distance checks and
 * Bluetooth beacon sightings, and publishes every change through geoFenceEvent. Construction wires
 * callbacks into the location provider and beacon scanner, starts a 15-second diagnostic timer and
 * loads clocking points from the repository. Assigning those points registers system geofences and
 * restarts beacon ranging. Each location or beacon change rebuilds detectedClockingPoints, drops a
 * manual selection that is no longer detected and emits an event. Companion functions add or
 * remove OS geofences through one shared broadcast PendingIntent, and destroy releases the
 * subscription and the timer.
 */
package si.welvevio.allhours_pro.geofencing

import android.Manifest
import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.altbeacon.beacon.Beacon as AltBeacon
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.data.ClockingPointsRepository
import si.welvevio.allhours_pro.models.api.GeoFenceLocation
import si.welvevio.allhours_pro.models.local.ClockingPoint
import si.welvevio.allhours_pro.models.api.Beacon

@SuppressLint("MissingPermission")
class GeoFencingManager(
    private val clockingPointsRepository: ClockingPointsRepository = ClockingPointsRepository(),
    private val locationProvider: LocationProvider = LocationProvider(
        App.appContext
    ),
    private val beaconScanner: BeaconScanner = BeaconScanner()
) {
    /**
     * Events are set with setValue, so any method that emits one must run on the main thread, as
     * LiveData requires.
     */
    val geoFenceEvent = MutableLiveData<GeoFenceEvent>()

    private var disposable: Disposable? = null

    /**
     * Every assignment, null included, re-registers background geofences and restarts ranging with
     * the flattened locations and beacons of the new list.
     */
    private var clockingPoints: List<ClockingPoint>? = null
        set(value) {
            field = value
            clockingPointsUpdated()
        }

    /**
     * Geofence locations whose circle contained the last location fix; rebuilt from scratch on
     * each update.
     */
    private val detectedLocations = arrayListOf<GeoFenceLocation>()

    /**
     * The same list instance is sent in DetectedClockingPointsChanged, so observers holding it see
     * later clears and additions.
     */
    val detectedClockingPoints = arrayListOf<ClockingPoint>()

    private var exceptionHandler: Handler? = null

    /**
     * The setter emits an event on every assignment, even when the value is unchanged or null.
     */
    var manuallySelectedClockingPoint: ClockingPoint? = null
        set(value) {
            field = value
            geoFenceEvent.value = GeoFenceEvent.ManuallySelectedClockingPointChanged(value)
        }


    val hasLocationPermission: Boolean
        get() = ContextCompat.checkSelfPermission(
            App.appContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * True as soon as either source reports something, even if no loaded clocking point matches
     * it.
     */
    fun isWithinGeoFence() = beaconScanner.detectedBeacons.isNotEmpty() || detectedLocations.isNotEmpty()

    /**
     * Callbacks are attached before loading starts, so updates that arrive during the load already
     * reach this manager.
     */
    init {
        startExceptionTimer()
        // Makes AltBeacon include the Bluetooth hardware address when comparing beacons, so
        // identical identifiers from different devices stay distinct.
        AltBeacon.setHardwareEqualityEnforced(true)
        locationProvider.locationUpdated = { location ->
            locationUpdated(location)
        }
        beaconScanner.detectedBeaconsChanged = {
            detectedClockingPointsChanged()
        }
        loadClockingPoints()
    }

    val location get() = locationProvider.lastKnownLocation

    /**
     * Only the repository subscription and the pending timer are released here; location updates
     * and ranging go through stopLocationUpdates and the scanner.
     */
    fun destroy() {
        disposable?.dispose()
        disposable = null
        exceptionHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Builds the list in clocking-point order, matching by equality against both detected geofence
     * locations and detected beacons. A point enters once; its detectedLocation comes from the
     * first matching location. For a point with geofence A and beacons B1 and B2, all detected,
     * the point is added through A and then holds whichever of B1 or B2 is iterated last.
     */
    private fun detectedClockingPointsChanged() {
        detectedClockingPoints.clear()
        clockingPoints.orEmpty().forEach { clockingPoint ->
            detectedLocations.forEach { detectedLocation ->
                if (clockingPoint.geoLocations.contains(detectedLocation)) {
                    if (!detectedClockingPoints.contains(clockingPoint)) {
                        clockingPoint.detectedLocation = detectedLocation
                        detectedClockingPoints.add(clockingPoint)
                    }
                }
            }
            beaconScanner.detectedBeacons.forEach { (_, detectedBeacon) ->
                if (clockingPoint.beacons.contains(detectedBeacon)) {
                    if (!detectedClockingPoints.contains(clockingPoint)) {
                        clockingPoint.detectedBeacon = detectedBeacon
                        detectedClockingPoints.add(clockingPoint)
                    } else {
                        // Updates the entry already in the list, so the last matching beacon in
                        // the map's iteration order is the one kept.
                        detectedClockingPoints.find { it.id == clockingPoint.id }?.let {
                            it.detectedBeacon = detectedBeacon
                        }
                    }
                }
            }
        }

        FirebaseCrashlytics.getInstance()
            .log("Detected clocking points changed: $detectedClockingPoints")

        // With no selection, contains(null) is false, so this reassigns null and still emits
        // ManuallySelectedClockingPointChanged(null).
        if (!detectedClockingPoints.contains(manuallySelectedClockingPoint)) {
            manuallySelectedClockingPoint = null
        }

        geoFenceEvent.value = GeoFenceEvent.DetectedClockingPointsChanged(detectedClockingPoints)
    }

    private fun loadClockingPoints() {
        // Results are only assigned when they differ by equality from the current list, so an
        // unchanged reload does not re-register geofences or restart ranging.
        disposable = clockingPointsRepository.getClockingPoints()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ clockingPoints ->
                if (clockingPoints != this.clockingPoints) {
                    FirebaseCrashlytics.getInstance()
                        .log("Clocking points loaded: ${clockingPoints.size}")
                    this.clockingPoints = clockingPoints
                }
            })
    }

    private fun clockingPointsUpdated() {
        startBackgroundGeoFencing(App.appContext, getAllGeoFenceLocations())
        startRangingBeacons()
    }

    /**
     * Flattens the locations of all points in order; a location shared by two points appears
     * twice.
     */
    fun getAllGeoFenceLocations(): List<GeoFenceLocation> {
        val locations = arrayListOf<GeoFenceLocation>()
        clockingPoints.orEmpty().forEach { clockingPoint ->
            locations.addAll(clockingPoint.geoLocations)
        }
        return locations
    }

    fun getAllBeacons(): List<Beacon> {
        val beacons = arrayListOf<Beacon>()
        clockingPoints.orEmpty().forEach { clockingPoint ->
            beacons.addAll(clockingPoint.beacons)
        }
        return beacons
    }

    /**
     * Asks for fine location, plus Bluetooth scanning on Android 12 and later, and reports the
     * outcome as a PermissionChange event.
     */
    fun requestLocationPermission(fragment: Fragment) {
        val permissions = mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
        )

        if (Build.VERSION.SDK_INT >= 31) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
        }

        // registerForActivityResult has to be called early in the fragment's lifecycle, so this
        // method fails if the fragment is already past creation.
        val requestPermissionLauncher =
            fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                FirebaseCrashlytics.getInstance()
                    .log("ACCESS_FINE_LOCATION permission result -> ${result[Manifest.permission.ACCESS_FINE_LOCATION]}")
                if (Build.VERSION.SDK_INT >= 31) {
                    FirebaseCrashlytics.getInstance()
                        .log("BLUETOOTH_SCAN permission result -> ${result[Manifest.permission.BLUETOOTH_SCAN]}")
                }
                // The event carries only the fine-location state; the Bluetooth result is logged
                // but not reported.
                geoFenceEvent.value = GeoFenceEvent.PermissionChange(hasLocationPermission)
            }

        requestPermissionLauncher.launch(permissions.toTypedArray())
    }

    /**
     * Clears both detection sources and the derived list without emitting
     * DetectedClockingPointsChanged; only the selection setter fires an event.
     */
    fun resetGeoFenceInfo() {
        FirebaseCrashlytics.getInstance().log("Resetting detected clocking points")
        locationProvider.reset()
        detectedLocations.clear()
        beaconScanner.reset()
        detectedClockingPoints.clear()
        manuallySelectedClockingPoint = null
    }

    /**
     * Uses LocationManager.isLocationEnabled from API 28 and the LOCATION_MODE secure setting
     * before that. On older versions any mode other than off counts as enabled.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val locationMode: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isLocationEnabled
        } else {
            locationMode =
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    fun startLocationUpdates() {
        locationProvider.startLocationUpdates()
    }

    fun stopLocationUpdates() {
        locationProvider.stopLocationUpdates()
    }

    /**
     * Checks each geofence by straight-line distance in meters against its radius. With a radius
     * of 100, a fix 80 m from the centre is detected and one 120 m away is not.
     */
    private fun locationUpdated(location: Location) {
        FirebaseCrashlytics.getInstance().log("Location updated: ${location.latitude},${location.longitude}")

        detectedLocations.clear()
        getAllGeoFenceLocations().forEach { clockingLocation ->
            val geoFenceLocation = Location("").apply {
                latitude = clockingLocation.lat
                longitude = clockingLocation.lng
            }
            if (location.distanceTo(geoFenceLocation) <= clockingLocation.radius) {
                detectedLocations.add(clockingLocation)
            }
        }
        // Runs before LocationDetected, so observers already see the updated clocking points when
        // the location event arrives.
        detectedClockingPointsChanged()
        geoFenceEvent.value = GeoFenceEvent.LocationDetected(location)
    }

    fun startRangingBeacons() {
        beaconScanner.startRangingBeacons(getAllBeacons())
    }

    // Reports a missing geofence if none has been detected 15 seconds after start.
    private fun startExceptionTimer() {
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        exceptionHandler = Handler().also {
            it.postDelayed({
                logGeoFenceNotFoundExceptionIfNeeded()
            }, 15000)
        }
    }

    /**
     * Runs once. If neither source detected anything, it logs the location and Bluetooth switch
     * states as breadcrumbs and records a non-fatal GeoFenceNotFoundException.
     */
    private fun logGeoFenceNotFoundExceptionIfNeeded() {
        if (!isWithinGeoFence()) {
            FirebaseCrashlytics.getInstance()
                .log("Location enabled -> ${isLocationEnabled(App.appContext)}")
            FirebaseCrashlytics.getInstance()
                .log(
                    "Bluetooth enabled -> ${
                        (App.appContext.getSystemService(
                            Context.BLUETOOTH_SERVICE
                        ) as? BluetoothManager)?.adapter?.isEnabled == true
                    }"
                )
            FirebaseCrashlytics.getInstance().recordException(GeoFenceNotFoundException())
        }
    }

    companion object {
        /**
         * Returns without registering anything when locations are null or empty, or when the
         * needed permission is missing. From Android 10 that is background location; earlier it is
         * fine location.
         */
        fun startBackgroundGeoFencing(context: Context, locations: List<GeoFenceLocation>?) {
            locations ?: return
            if (locations.isEmpty()) return

            if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContextCompat.checkSelfPermission(
                        context,
                        ACCESS_BACKGROUND_LOCATION
                    )
                } else {
                    ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)
                } != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }

            val geoFences: ArrayList<Geofence> = arrayListOf()
            // Each geofence uses the location id as its request id and fires on both enter and
            // exit. A location the builder rejects with IllegalArgumentException is logged and
            // skipped, and the rest are still added.
            for (geoFenceLocation in locations) {
                try {
                    geoFences += Geofence.Builder()
                        .setRequestId(geoFenceLocation.id)
                        .setCircularRegion(geoFenceLocation.lat, geoFenceLocation.lng, geoFenceLocation.radius.toFloat())
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(
                            Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT
                        )
                        .build()
                } catch (e: IllegalArgumentException) {
                    FirebaseCrashlytics.getInstance().log(geoFenceLocation.toString())
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            val request = GeofencingRequest.Builder()
                .addGeofences(geoFences)
                .build()


            val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
            // Android 12 requires an explicit mutability flag; mutable lets the system add the
            // geofence event data to the broadcast intent.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            else PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            val client = LocationServices.getGeofencingClient(context)
            // Registration is asynchronous and its outcome is only logged; callers are not told
            // whether it worked.
            val result = client.addGeofences(request, pendingIntent)
            result.addOnSuccessListener {
                Log.d("GeoFencing", "GeoFences (${geoFences.size}) added successfully.")
            }
            result.addOnFailureListener {
                Log.d("GeoFencing", "GeoFences failed with exception: ${it.message}")
            }
        }

        /**
         * Builds the same receiver intent with request code 0 as startBackgroundGeoFencing, so the
         * PendingIntent matches and every geofence registered with it is removed.
         */
        fun removeGeoFences(context: Context) {
            val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            else PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            val client = LocationServices.getGeofencingClient(context)
            client.removeGeofences(pendingIntent)
        }

        const val CODE_ACCURACY = 100
        private const val CODE_PERMISSION = 200
    }
}
