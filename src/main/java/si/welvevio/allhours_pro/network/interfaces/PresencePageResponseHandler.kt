/*
 * Receives a non-null page of user presences, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.UsersPresencePage

interface PresencePageResponseHandler : BaseResponseHandler {
    fun onPresencePageReceived(presencePage: UsersPresencePage)
}
