/*
 * Receives a single, possibly null clock event, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.ClockEvent

interface ClockEventResponseHandler : BaseResponseHandler {
    fun onClockEventReceived(user: ClockEvent?)
}
