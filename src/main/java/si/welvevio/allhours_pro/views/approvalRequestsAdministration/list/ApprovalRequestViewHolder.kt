/*
 * Binds one approval request to a list row and turns the row's buttons into approve, reject or
 * select actions. Assigning approvalRequest runs renderUi, which fills the title, user, avatar,
 * dates and optional comment. It then shows either the action buttons or the status layout,
 * depending on whether the request is still Pending. setClickListeners is re-run on every bind
 * because what the buttons do depends on the current status. Approving or rejecting first shows
 * the new status in the row and then reports the action to the listener.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_approval_request.view.*
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.fadeIn
import si.welvevio.allhours_pro.extensions.fadeOut
import si.welvevio.allhours_pro.extensions.getWeekdayDateAndTimeString
import si.welvevio.allhours_pro.extensions.isSameDay
import si.welvevio.allhours_pro.models.api.ApprovalAction
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.ApprovalStatus
import si.welvevio.allhours_pro.views.common.AvatarView

class ApprovalRequestViewHolder(
    itemView: View,
    val listener: ApprovalRequestActionListener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Every assignment re-renders, even null; with null, renderUi does nothing and the row keeps
     * its previous content.
     */
    var approvalRequest: ApprovalRequest? = null
        set(value) {
            field = value
            renderUi()
        }

    //region Lifecycle
    /**
     * Called when approval request is set and we want to load view.
     */
    private fun renderUi() {
        approvalRequest?.let { it ->
            itemView.titleTextView.text = "${it.nameLocalized}${if (it.isPartial == true) " (${itemView.context.getString(R.string.absence_list_partial)})" else ""}"
            itemView.userTextView.text = it.userFullName
            
            itemView.profileImageView.setContent {
                // Reads the property again inside the lambda instead of using the let-bound value.
                AvatarView(approvalRequest!!.userFullName)
            }

            // A one-day request shows one line; a multi-day one shows start and end on two lines.
            if (it.periodStart.isSameDay(it.periodEnd)) {
                itemView.dateTextView.text =
                    it.periodStart.getWeekdayDateAndTimeString()
            } else {
                itemView.dateTextView.text =
                    "${it.periodStart.getWeekdayDateAndTimeString()}\n${it.periodEnd.getWeekdayDateAndTimeString()}"
            }

            // Text and icon are toggled together; the GONE branch stops a recycled row from
            // keeping the previous request's comment.
            if (!it.additionalData?.appliersComment.isNullOrEmpty()) {
                itemView.commentTextView.text = it.additionalData?.appliersComment
                itemView.commentTextView.visibility = View.VISIBLE
                itemView.commentImageView.visibility = View.VISIBLE
            } else {
                itemView.commentTextView.visibility = View.GONE
                itemView.commentImageView.visibility = View.GONE
            }

            setClickListeners()

            // Pending rows show the action buttons; any other status needs a non-null status for
            // the !! below.
            if (it.status == ApprovalStatus.Pending) {
                itemView.bottomActionsLayout.fadeIn(0)
                itemView.statusLayout.fadeOut(0)
            } else {
                itemView.bottomActionsLayout.fadeOut(0)
                itemView.statusLayout.fadeIn(0)
                setApprovalStatus(it.status!!)
            }
        }
    }
    //endregion Lifecycle

    private fun setClickListeners() {
        // Once a request is decided, approve and reject only open the request, the same as tapping
        // the row.
        if (approvalRequest?.status != ApprovalStatus.Pending) {
            itemView.approveLayout.setOnClickListener {
                listener.onApprovalSelected(approvalRequest!!)
            }

            itemView.rejectLayout.setOnClickListener {
                listener.onApprovalSelected(approvalRequest!!)
            }
        } else {
            itemView.approveLayout.setOnClickListener {
                // The new status is shown locally before the listener hears of it. The listener
                // call sits in fadeIn's trailing lambda, so it runs from within the fade chain
                // rather than at once.
                itemView.bottomActionsLayout.fadeOut(150) {
                    setApprovalStatus(ApprovalStatus.Approved)
                    itemView.statusLayout.fadeIn(150) {
                        listener.onApprovalRequestAction(
                            approvalRequest!!,
                            ApprovalAction.Approve
                        )
                    }
                }
            }

            itemView.rejectLayout.setOnClickListener {
                itemView.bottomActionsLayout.fadeOut(150) {
                    setApprovalStatus(ApprovalStatus.Rejected)
                    itemView.statusLayout.fadeIn(150) {
                        listener.onApprovalRequestAction(
                            approvalRequest!!,
                            ApprovalAction.Reject
                        )
                    }
                }
            }
        }

        itemView.setOnClickListener {
            listener.onApprovalSelected(approvalRequest!!)
        }
    }

    /**
     * Icon and title come from the status value itself, and both are tinted text_dark whatever the
     * status.
     */
    fun setApprovalStatus(approvalStatus: ApprovalStatus) {
        itemView.statusImageView.setImageResource(approvalStatus.icon)
        itemView.statusImageView.setColorFilter(
            ContextCompat.getColor(
                itemView.context,
                R.color.text_dark
            )
        )
        itemView.statusTextView.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.text_dark
            )
        )
        itemView.statusTextView.text = itemView.context.getString(approvalStatus.title)
    }
}
