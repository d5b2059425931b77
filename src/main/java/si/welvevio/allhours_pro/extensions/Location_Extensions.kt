/*
 * Looks up a street name for a location through the platform Geocoder.
 */
package si.welvevio.allhours_pro.extensions

import android.location.Geocoder
import android.location.Location

import java.util.Locale

import si.welvevio.allhours_pro.App

suspend fun Location.getAddressName(): String? {
    return try {
        // Asks for at most one result and takes its thoroughfare. The result is null when the list
        // is empty.
        Geocoder(App.appContext, Locale.getDefault()).getFromLocation(this.latitude, this.longitude, 1).getOrNull(0)?.thoroughfare
    }
    catch (e: Exception) {
        // Any lookup failure yields null instead of propagating.
        null
    }
}
