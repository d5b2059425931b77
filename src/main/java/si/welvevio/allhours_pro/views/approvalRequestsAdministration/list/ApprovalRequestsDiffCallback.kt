/*
 * Tells DiffUtil how two request lists differ, matching rows by id and checking their content with
 * equality.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list

import androidx.recyclerview.widget.DiffUtil
import si.welvevio.allhours_pro.models.api.ApprovalRequest

class ApprovalRequestsDiffCallback(
    val oldApprovalRequests: List<ApprovalRequest>,
    val newApprovalRequests: List<ApprovalRequest>
) : DiffUtil.Callback() {

    //region DiffUtil.Callback

    override fun getOldListSize(): Int {
        return oldApprovalRequests.size
    }

    override fun getNewListSize(): Int {
        return newApprovalRequests.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A match on id alone means the same request, so an edited request is updated in place
        // rather than removed and inserted.
        return oldApprovalRequests[oldItemPosition].id ==
                newApprovalRequests[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Uses ==, so any changed field in a same-id pair causes that row to be rebound.
        return oldApprovalRequests[oldItemPosition] ==
                newApprovalRequests[newItemPosition]
    }

    //endregion
}
