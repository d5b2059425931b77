/*
 * Receives a possibly null list of approval requests, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.ApprovalRequest

interface ApprovalRequestListResponseHandler : BaseResponseHandler {
    fun onApprovalRequestListReceived(approvalRequests: List<ApprovalRequest>?)
}
