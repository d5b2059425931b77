/*
 * Supplies clocking points built from the beacon and geofence-location endpoints, with a copy kept
 * in the cache SharedPreferences. getClockingPoints emits the cached list first, if one parses,
 * then the freshly built list, which also replaces the cache;
 * mapBeaconsAndLocationsToClockingPoints groups both responses by clocking point id.
 * App.appContext must already be set when an instance is created.
 */
package si.welvevio.allhours_pro.data

import android.content.Context
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.helpers.gson
import si.welvevio.allhours_pro.models.api.Beacon
import si.welvevio.allhours_pro.models.api.GeoFenceLocation
import si.welvevio.allhours_pro.models.api.Page
import si.welvevio.allhours_pro.models.local.ClockingPoint
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.RestService
import si.welvevio.allhours_pro.helpers.Constants

class ClockingPointsRepository(private val api: RestService = RestClient.apiService) {

    private val sharedPreferences = App.appContext.getSharedPreferences(Constants.SharedPreferences.CACHE, Context.MODE_PRIVATE)

    /**
     * Returns null when nothing is stored or the stored JSON cannot be parsed, so callers treat a
     * broken cache like an empty one.
     */
    fun getCachedFilters(): List<ClockingPoint>? {
        val json = sharedPreferences.getString("ClockingPoints", null)
        return try {
            gson.fromJson<List<ClockingPoint>>(json, object : TypeToken<List<ClockingPoint>>(){}.type)
        } catch (e: Exception) {
            null
        }
    }

    private fun setCachedFilters(value: List<ClockingPoint>?) {
        sharedPreferences.edit().putString("ClockingPoints", gson.toJson(value)).apply()
    }

    fun getClockingPoints(): Observable<List<ClockingPoint>> {

        val cached = getCachedFilters()
        val dbObservable: Observable<List<ClockingPoint>> = if (cached != null) Observable.just(cached) else Observable.empty()
        // Both requests must succeed for zip to emit, and the combined list is written to the
        // cache before it is emitted.
        val api = Single.zip(api.getBeacons(), api.getGeoLocations(), mapBeaconsAndLocationsToClockingPoints())
                .doOnSuccess(::setCachedFilters)
                .toObservable()
        // Cached data comes first because Observable.just emits on subscription; any network error
        // ends the stream quietly, so subscribers then see only the cached list or nothing.
        return Observable.merge(dbObservable, api).onErrorResumeNext { Observable.empty() }
    }

    // One clocking point per distinct id, holding all beacons and locations with that id
    private fun mapBeaconsAndLocationsToClockingPoints() =
        { beaconResponse: Page<Beacon>, locationResponse: Page<GeoFenceLocation> ->
            val points = arrayListOf<ClockingPoint>()
            beaconResponse.elements.asSequence().forEach {
                val pointID = it.clockingPointId
                // First pass: a point is created only the first time its id appears among beacons,
                // named after that beacon, and gets every beacon and location sharing the id.
                // Example: beacons A, A, B and locations B, C give A with two beacons and B with
                // one beacon and one location.
                if (points.any { point ->
                        point.id == pointID
                    }.not()) {
                    val point = ClockingPoint(
                            pointID, it.nameLocalized,
                            beaconResponse.elements.filter { proxBeacon ->
                                proxBeacon.clockingPointId == pointID
                            },
                            locationResponse.elements.filter { location ->
                                location.clockingPointId == pointID
                            }
                    )
                    points.add(point)
                }
            }

            locationResponse.elements.asSequence().forEach {
                val pointID = it.clockingPointId
                val point = points.firstOrNull { point ->
                    point.id == pointID
                }
                // Second pass adds ids that only locations carry, named after their first
                // location; in the example above this adds C with one location and no beacons.
                if (point == null) {
                    val point = ClockingPoint(
                            pointID, it.nameLocalized,
                            beaconResponse.elements.filter { proxBeacon ->
                                proxBeacon.clockingPointId == pointID
                            },
                            locationResponse.elements.filter { location ->
                                location.clockingPointId == pointID
                            }
                    )
                    points.add(point)
                }
            }

            points
        }

}
