/*
 * Maps the API's integer Status codes 0 to 4 to named states, each giving a drawable and a string
 * resource for display.
 */
package si.welvevio.allhours_pro.models.api

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import si.welvevio.allhours_pro.R

enum class ApprovalStatus(val value: Int) {
    DoesNotRequireApproval(0), Pending(1), Approved(2), Rejected(3), PreApproved(4);

    val icon: Int
        @DrawableRes
        get() = when (this) {
            // DoesNotRequireApproval has no icon, so reading icon for it throws.
            Approved, PreApproved, Pending -> R.drawable.ic_thumbs_up
            Rejected -> R.drawable.ic_thumbs_down
            else -> throw Exception("Unexpected icon resource for ApprovalStatus enum.")
        }

    val title: Int
        @StringRes
        get() = when (this) {
            // This when lists all five states and needs no else, so adding a state without a title
            // fails to compile.
            Approved, PreApproved, DoesNotRequireApproval -> R.string.requests_administration_approved
            Rejected -> R.string.requests_administration_rejected
            Pending -> R.string.requests_administration_pending
        }
}
