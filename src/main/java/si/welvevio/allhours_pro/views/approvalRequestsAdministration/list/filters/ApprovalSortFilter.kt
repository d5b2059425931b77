/*
 * Sort options for the approval requests filter chip, each mapped to an arrow drawable and a label
 * string resource. The companion's allValues supplies the chip's option list, in the order Period
 * then LatestChange.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.common.filterChip.CompanionFilter
import si.welvevio.allhours_pro.views.common.filterChip.Filter

enum class ApprovalSortFilter : Filter {

    Period,
    LatestChange;

    companion object : CompanionFilter<ApprovalSortFilter> {
        override val allValues: List<ApprovalSortFilter>
            get() = listOf(Period, LatestChange)
    }

    override val imageSrc: Int
        /**
         * Period shows an upward arrow and LatestChange a downward one; this when is exhaustive,
         * so any new constant needs a branch here and in nameSrc.
         */
        get () = when (this) {
            Period -> R.drawable.ic_arrow_upward
            LatestChange -> R.drawable.ic_arrow_downward
        }

    override val nameSrc: Int
        get () = when(this) {
            Period -> R.string.requests_administration_filter_sort_period
            LatestChange -> R.string.requests_administration_filter_sort_change
        }
}
