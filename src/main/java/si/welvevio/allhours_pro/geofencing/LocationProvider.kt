/*
 * Delivers repeated device locations through whichever fused location service is available,
 * preferring Google Play services over Huawei Mobile Services. The constructor chooses and stores
 * at most one client. startLocationUpdates registers a high-accuracy request whose callback writes
 * into lastKnownLocation, and that property's setter passes each non-null fix to the
 * locationUpdated listener on the main looper. stopLocationUpdates unregisters the callback, and
 * reset clears the stored location without notifying the listener.
 */
package si.welvevio.allhours_pro.geofencing

import android.content.Context
import android.location.Location
import android.os.Looper

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.huawei.hms.api.HuaweiApiAvailability

import si.welvevio.allhours_pro.App

class LocationProvider(context: Context) {

    /**
     * Called from the lastKnownLocation setter for each non-null fix; a listener assigned later
     * does not receive fixes that arrived earlier.
     */
    var locationUpdated: ((location: Location) -> Unit)? = null

    private var gmsLocationClient: FusedLocationProviderClient? = null
    private var hmsLocationClient: com.huawei.hms.location.FusedLocationProviderClient? = null

    /**
     * A single callback instance is kept so that removeLocationUpdates receives the same object
     * that requestLocationUpdates registered.
     */
    private val gmsLocationCallback by lazy {
        (object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            lastKnownLocation = locationResult.lastLocation
        }
        })
    }

    /**
     * Copies only latitude and longitude from the Huawei result into an android Location. It
     * prefers lastHWLocation and falls back to lastLocation; when both are null, lastKnownLocation
     * stays unchanged and no listener call happens.
     */
    private val hmsLocationCallback by lazy {
        (object : com.huawei.hms.location.LocationCallback() {
            override fun onLocationResult(locationResult: com.huawei.hms.location.LocationResult?) {
                super.onLocationResult(locationResult)
                val location = Location("")
                when {
                    locationResult?.lastHWLocation != null -> {
                        location.latitude = locationResult.lastHWLocation.latitude
                        location.longitude = locationResult.lastHWLocation.longitude
                        lastKnownLocation = location
                    }
                    locationResult?.lastLocation != null -> {
                        location.latitude = locationResult.lastLocation.latitude
                        location.longitude = locationResult.lastLocation.longitude
                        lastKnownLocation = location
                    }
                }
            }
        })
    }

    init {
        initClient(context)
    }

    /**
     * Assigning null clears the stored fix without invoking locationUpdated, which is how reset
     * stays silent.
     */
    var lastKnownLocation: Location? = null
        set(value) {
            field = value
            if (value != null) {
                locationUpdated?.invoke(value)
            }
        }

    /**
     * Availability is checked again at this point; if neither service reports SUCCESS, no request
     * is made.
     */
    fun startLocationUpdates() {
        when {
            isGmsAvailable() -> startGmsLocationUpdates()
            isHmsAvailable() -> startHmsLocationUpdates()
        }
    }

    /**
     * Only the client that initClient created is non-null, so only that client is asked to remove
     * its callback.
     */
    fun stopLocationUpdates() {
        gmsLocationClient?.removeLocationUpdates(gmsLocationCallback)
        hmsLocationClient?.removeLocationUpdates(hmsLocationCallback)
    }

    fun reset() {
        lastKnownLocation = null
    }

    /**
     * When both services report SUCCESS, Google Play services is chosen and the Huawei client
     * stays null.
     */
    private fun initClient(context: Context) {
        if (isGmsAvailable()) {
            gmsLocationClient = LocationServices.getFusedLocationProviderClient(context)
        } else if (isHmsAvailable()) {
            hmsLocationClient = com.huawei.hms.location.LocationServices
                .getFusedLocationProviderClient(context)
        }
    }

    private fun isGmsAvailable(): Boolean {
        return GoogleApiAvailability
            .getInstance()
            .isGooglePlayServicesAvailable(App.appContext) == ConnectionResult.SUCCESS
    }

    private fun startGmsLocationUpdates() {
        FirebaseCrashlytics.getInstance().log("Starting GMS location updates")
        // Both intervals equal UPDATE_INTERVAL, so fixes are requested about every 2 seconds, but
        // only once the device has moved at least 50 metres since the last fix.
        val locationRequest = LocationRequest.create().apply {
            interval = UPDATE_INTERVAL
            fastestInterval = UPDATE_INTERVAL
            smallestDisplacement = 50f
            priority = Priority.PRIORITY_HIGH_ACCURACY
        }
        gmsLocationClient?.requestLocationUpdates(
            locationRequest,
            gmsLocationCallback,
            Looper.getMainLooper()
        )
    }

    private fun isHmsAvailable(): Boolean {
        return HuaweiApiAvailability
            .getInstance()
            .isHuaweiMobileServicesAvailable(App.appContext) == ConnectionResult.SUCCESS
    }

    private fun startHmsLocationUpdates() {
        FirebaseCrashlytics.getInstance().log("Starting HMS location updates")
        val locationRequest = com.huawei.hms.location.LocationRequest.create().apply {
            interval = UPDATE_INTERVAL
            fastestInterval = UPDATE_INTERVAL
            smallestDisplacement = 50f
            priority = com.huawei.hms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        hmsLocationClient?.requestLocationUpdates(
            locationRequest,
            hmsLocationCallback,
            Looper.getMainLooper()
        )
    }

    companion object {
        /**
         * The value is in milliseconds, the unit the LocationRequest interval fields take, so
         * 2000L means 2 seconds.
         */
        private const val UPDATE_INTERVAL = 2000L
    }

}
