/*
 * Receives possibly null calculations for a user, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.UserCalculations

interface UserCalculationsResponseHandler : BaseResponseHandler {
    fun onUserCalculationsReceived(userCalculations: UserCalculations?)
}
