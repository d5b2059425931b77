/*
 * Shows approval requests in a RecyclerView, inflating item_approval_request rows into
 * ApprovalRequestViewHolder. Every holder shares the adapter's listener. Replacing the requests
 * list triggers a diff and animated item updates instead of a full reload.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.models.api.ApprovalRequest

class ApprovalRequestsRecyclerAdapter(
    val listener: ApprovalRequestActionListener
) : RecyclerView.Adapter<ApprovalRequestViewHolder>() {

    var requests: List<ApprovalRequest>? = null
        set(value) {
            // The old list is kept before overwriting so it can be diffed against the new one;
            // null on either side counts as empty.
            val oldRequests = field
            field = value
            val diffCallback =
                ApprovalRequestsDiffCallback(oldRequests ?: emptyList(), field ?: emptyList())
            // calculateDiff runs synchronously on the calling thread. For example, old [A, B] and
            // new [B, C] dispatch a removal of A and an insertion of C.
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(this)
        }

    //region RecyclerView.Adapter
    override fun getItemCount(): Int {
        return requests?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApprovalRequestViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_approval_request, parent, false)
        return ApprovalRequestViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ApprovalRequestViewHolder, position: Int) {
        // Positions come from getItemCount, so requests is non-null whenever a row is bound.
        holder.approvalRequest = requests?.let { it[position] }
    }
    //endregion RecyclerView.Adapter
}
