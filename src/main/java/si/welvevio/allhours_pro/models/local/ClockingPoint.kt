package si.welvevio.allhours_pro.models.local

import si.welvevio.allhours_pro.models.api.Beacon
import si.welvevio.allhours_pro.models.api.GeoFenceLocation

/**
 * A clocking point with its beacons and geolocations, as ClockingPointsRepository groups them.
 * What detected it is kept apart from equality, which GeoFencingManager's lists rely on.
 */
data class ClockingPoint(
    val id: String,
    val name: String,
    val beacons: List<Beacon>,
    val geoLocations: List<GeoFenceLocation>
) {
    var detectedLocation: GeoFenceLocation? = null
    var detectedBeacon: Beacon? = null
}
