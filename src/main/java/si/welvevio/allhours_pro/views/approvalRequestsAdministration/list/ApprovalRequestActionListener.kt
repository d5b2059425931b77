/*
 * Callbacks a list page uses to report a chosen request, or an action taken on it, to its owner.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list

import si.welvevio.allhours_pro.models.api.ApprovalAction
import si.welvevio.allhours_pro.models.api.ApprovalRequest

interface ApprovalRequestActionListener
{
    fun onApprovalSelected(approvalRequest: ApprovalRequest)
    fun onApprovalRequestAction(approvalRequest: ApprovalRequest, approvalAction: ApprovalAction)
}
