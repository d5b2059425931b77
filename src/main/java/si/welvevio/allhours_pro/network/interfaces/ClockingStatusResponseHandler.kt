/*
 * Receives the possibly null clocking status, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.ClockingStatus

interface ClockingStatusResponseHandler : BaseResponseHandler {
    fun onClockingStatusReceived(clockingStatus: ClockingStatus?)
}
