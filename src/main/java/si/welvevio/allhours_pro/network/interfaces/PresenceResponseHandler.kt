/*
 * Receives a single, possibly null presence, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.Presence

interface PresenceResponseHandler : BaseResponseHandler {
    fun onPresenceReceived(presence: Presence?)
}
