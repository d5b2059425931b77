/*
 * Receives a non-null user, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.User

interface UserResponseHandler : BaseResponseHandler {
    fun onUserReceived(user: User)
}
