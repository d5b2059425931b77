/*
 * Request-type options for the approval filter chip, each carrying an integer type code and a
 * label resource, while all of them share one drawable.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.common.filterChip.CompanionFilter
import si.welvevio.allhours_pro.views.common.filterChip.Filter

enum class ApprovalTypeFilter(val type: Int) : Filter {

    Absences(2),
    Clockings(1);

    /**
     * allValues lists Absences before Clockings, which sets the order in which the chip offers
     * them.
     */
    companion object : CompanionFilter<ApprovalTypeFilter> {
        override val allValues: List<ApprovalTypeFilter>
            get() = listOf(Absences, Clockings)

    }

    override val imageSrc: Int
        get() = R.drawable.ic_filter_stock

    /**
     * Any new constant needs a branch here, since this when must be exhaustive.
     */
    override val nameSrc: Int
        get() = when(this) {
            Absences -> R.string.requests_administration_filter_type_absences
            Clockings -> R.string.requests_administration_filter_type_clockings
        }
}
