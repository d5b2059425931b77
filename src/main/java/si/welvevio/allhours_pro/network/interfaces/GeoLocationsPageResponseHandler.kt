/*
 * Receives a page of geofence locations from the network, and separately a page read from local
 * cache.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.GeoFenceLocation
import si.welvevio.allhours_pro.models.api.Page

interface GeoLocationsPageResponseHandler : BaseResponseHandler {
    fun onGeoLocationsPageReceived(geoFenceLocationsPage: Page<GeoFenceLocation>)
    fun onReadFromCache(geoFenceLocationsPage: Page<GeoFenceLocation>)
}
