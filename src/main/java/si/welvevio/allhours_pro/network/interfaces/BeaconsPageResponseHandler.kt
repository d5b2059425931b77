/*
 * Receives a page of beacons from the network, and separately a page read from local cache.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.Beacon
import si.welvevio.allhours_pro.models.api.Page

interface BeaconsPageResponseHandler : BaseResponseHandler {
    fun onBeaconsPageReceived(beaconsPage: Page<Beacon>)
    fun onReadFromCache(beaconsPage: Page<Beacon>)
}
