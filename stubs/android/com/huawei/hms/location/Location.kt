// Stand-in for HMS location (not served here): the members the app calls, doing the work with the
// platform's LocationManager (GPS provider).
package com.huawei.hms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

class LocationRequest private constructor() {
    var interval: Long = 0
    var fastestInterval: Long = 0
    var smallestDisplacement: Float = 0f
    var priority: Int = PRIORITY_HIGH_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        @JvmStatic
        fun create() = LocationRequest()
    }
}

class HWLocation(val latitude: Double, val longitude: Double)

class LocationResult(val lastLocation: Location?) {
    val lastHWLocation: HWLocation? = lastLocation?.let { HWLocation(it.latitude, it.longitude) }
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * Unlike HMS, whose client returns a Task and weighs the request's priority, this stub returns
     * nothing and listens only to the platform GPS provider; priority and fastestInterval are
     * never read.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        val listener = LocationListener { callback.onLocationResult(LocationResult(it)) }
        listeners.put(callback, listener)?.let { locationManager.removeUpdates(it) }
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, listener, looper
        )
        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?.let { callback.onLocationResult(LocationResult(it)) }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
    }
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
