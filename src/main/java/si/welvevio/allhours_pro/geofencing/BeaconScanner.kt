/*
 * Tracks which known beacons are in range using the AltBeacon library. startRangingBeacons caches
 * the known beacons and starts ranging one region per beacon, using the beacon's id as the region
 * id. Range callbacks add matched beacons to detectedBeacons or, after repeated misses, remove
 * them by that same id. detectedBeaconsChanged is called only when the map's size changes.
 */
package si.welvevio.allhours_pro.geofencing

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.models.api.Beacon
import org.altbeacon.beacon.Beacon as AltBeacon

class BeaconScanner() {

    var detectedBeaconsChanged : ((detectedBeacons: HashMap<String, Beacon>) -> Unit)? = null

    val detectedBeacons : HashMap<String, Beacon> = hashMapOf()

    private val beaconManager = BeaconManager.getInstanceForApplication(App.appContext)

    /**
     * Consecutive empty range results per region; a region not yet stored counts as 0.
     */
    private val beaconRegionMissCount = mutableMapOf<Region, Int>().withDefault { 0 }

    private var allBeacons: List<Beacon> = listOf()

    init {
        beaconManager.apply {
            // The BeaconManager is shared by the whole app, so clearing its notifiers first leaves
            // this instance's notifier as the only one receiving range callbacks.
            removeAllRangeNotifiers()
            addRangeNotifier { beacons, region ->
                beaconsInRangeDetectionChange(beacons, region)
            }
        }
    }

    private fun beaconsInRangeDetectionChange(beacons: Collection<AltBeacon>, region: Region){
        if(beacons.isNotEmpty()){
            // Only the first beacon of a callback is matched.
            addDetectedBeacon(beacons.first())
            beaconRegionMissCount[region] = 0
        }else{
            beaconRegionMissCount[region] = beaconRegionMissCount.getValue(region) + 1
            // Removal needs 30 empty callbacks in a row: 29 misses followed by one sighting reset
            // the count to 0.
            if(beaconRegionMissCount.getValue(region) >= 30){
                removeDetectedBeacon(region)
                beaconRegionMissCount[region] = 0
            }
        }
    }

    private fun addDetectedBeacon(beacon: AltBeacon) {
        val matchedBeacon = getMatchedBeacon(beacon) ?: return
        val oldSize = detectedBeacons.size
        detectedBeacons[matchedBeacon.id] = matchedBeacon

        // Seeing an id that is already stored replaces its entry, with the fresh distance, but
        // keeps the size, so no notification fires.
        if (oldSize != detectedBeacons.size) {
            FirebaseCrashlytics.getInstance().log("Beacon detected: $matchedBeacon")
            detectedBeaconsChanged?.invoke(detectedBeacons)
        }
    }

    private fun removeDetectedBeacon(region: Region) {
        // Region ids are beacon ids, so this removes the entry that addDetectedBeacon stored under
        // matchedBeacon.id.
        val regionKey = region.uniqueId
        val oldSize = detectedBeacons.size
        detectedBeacons.remove(regionKey)

        if (oldSize != detectedBeacons.size) {
            FirebaseCrashlytics.getInstance().log("Beacon no longer detected: $region")
            detectedBeaconsChanged?.invoke(detectedBeacons)
        }
    }

    private fun getMatchedBeacon(detectedBeacon: AltBeacon): Beacon? {
        for (beaconCached in allBeacons) {
            // UUIDs compare ignoring case, while major and minor compare as the strings that
            // Identifier produces.
            val matchUuid = detectedBeacon.id1.toString().uppercase() == beaconCached.uuid.uppercase()
            val matchMajor = detectedBeacon.id2.toString() == beaconCached.major
            val matchMinor = detectedBeacon.id3.toString() == beaconCached.minor
            if (matchUuid && matchMajor && matchMinor) {
                beaconCached.apply {
                    // Updates the cached object itself, which is the same object stored in
                    // detectedBeacons.
                    distance = detectedBeacon.distance
                }
                return beaconCached
            }
        }
        FirebaseCrashlytics.getInstance().log("Could not match a detected beacon: $detectedBeacon")
        return null
    }

    fun startRangingBeacons(beacons: List<Beacon>) {
        allBeacons = beacons
        beacons.forEach { beacon ->
            try {
                val regionID = beacon.id
                val uuid = Identifier.parse(beacon.uuid)
                val major = Identifier.parse(beacon.major)
                val minor = Identifier.parse(beacon.minor)
                val region = Region(regionID, uuid, major, minor)

                if (!beaconManager.rangedRegions.contains(region)) {
                    beaconManager.startRangingBeacons(region)
                    FirebaseCrashlytics.getInstance().log("Started ranging beacon in region: $region")
                }
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().log("Exception while trying to start ranging beacon: $e")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun reset(){
        // Miss counts are kept, and no change callback fires.
        detectedBeacons.clear()
    }
}
