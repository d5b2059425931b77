/*
 * Events for location permission changes, new locations, changes to the detected clocking points,
 * and the manually chosen clocking point, which may be null.
 */
package si.welvevio.allhours_pro.geofencing

import android.location.Location
import si.welvevio.allhours_pro.models.local.ClockingPoint

sealed class GeoFenceEvent{
    data class PermissionChange(val isGranted: Boolean) : GeoFenceEvent()
    data class LocationDetected(val location: Location) : GeoFenceEvent()
    data class DetectedClockingPointsChanged(val clockingPoints: List<ClockingPoint>) : GeoFenceEvent()
    data class ManuallySelectedClockingPointChanged(val clockingPoint: ClockingPoint?) : GeoFenceEvent()
}
