/*
 * Receives a single, possibly null approval request, or a failure through onFailure.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.ApprovalRequest

interface ApprovalRequestResponseHandler : BaseResponseHandler {
    fun onApprovalRequestReceived(approvalRequest: ApprovalRequest?)
}
