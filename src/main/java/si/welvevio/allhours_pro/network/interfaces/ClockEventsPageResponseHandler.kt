/*
 * Receives a possibly null page of clock events, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.ClockEvent
import si.welvevio.allhours_pro.models.api.Page

interface ClockEventsPageResponseHandler : BaseResponseHandler {
    fun onClockEventsPageReceived(clockEventsPage: Page<ClockEvent>?)
}
