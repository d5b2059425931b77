package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list

import si.welvevio.allhours_pro.models.api.ApprovalAction
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.network.Error

/**
 * Holds the state and actions of the approval list: the loaded requests, the last network error,
 * loading, and approving or rejecting a request.
 */
interface RequestAdministration {

    //region Properties

    var requests: MutableList<ApprovalRequest>?
    var error: Error?

    //endregion Properties

    //region Load data

    /**
     * Loads approval requests that need own approval.
     */
    fun loadApprovalRequests()

    //endregion Load data

    //region Action

    fun updateApprovalRequest(approvalRequest: ApprovalRequest, approvalAction: ApprovalAction)

    fun onApprovalSelected(approvalRequest: ApprovalRequest)

    //endregion Action
}
