/*
 * Receives a possibly null absence period availability, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.AbsencePeriodAvailability

interface AbsencePeriodAvailabilityResponseHandler : BaseResponseHandler {
    fun onAbsencePeriodAvailabilityReceived(absenceAvailability: AbsencePeriodAvailability?)
}
