/*
 * A filter bar for the approval requests list: it inflates its layout, then fills the layout's
 * linearlayout with a type chip and a sort chip separated by a spacer. Both chips report selection
 * changes to one shared listener, which receives a Filter value from either enum.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_approvals_filters.view.*
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.addHorizontalSpacer
import si.welvevio.allhours_pro.views.common.filterChip.Filter
import si.welvevio.allhours_pro.views.common.filterChip.TogglableFilterChip

class ApprovalFiltersView @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null, defStyleAttrs: Int = 0) : FrameLayout(context, attrSet, defStyleAttrs) {

    val approvalTypeChip = TogglableFilterChip<ApprovalTypeFilter>(context)
    val sortChip = TogglableFilterChip<ApprovalSortFilter>(context)

    init {
        // Must run before setUpChips, because linearlayout exists only once this layout is
        // inflated and attached to this view.
        LayoutInflater.from(context).inflate(R.layout.view_approvals_filters, this, true)
        setUpChips()
    }

    private fun setUpChips() {
        approvalTypeChip.setFilters(ApprovalTypeFilter.allValues)
        linearlayout.addView(approvalTypeChip)

        linearlayout.addHorizontalSpacer(14.0)

        sortChip.setFilters(ApprovalSortFilter.allValues)
        linearlayout.addView(sortChip)
    }

    /**
     * The same listener goes on both chips, so it has to tell them apart by checking whether the
     * Filter is an ApprovalTypeFilter or an ApprovalSortFilter.
     */
    fun setFilterChangedListener(listener: (Filter) -> Unit) {
        approvalTypeChip.setOnValueChanged(listener)
        sortChip.setOnValueChanged(listener)
    }

}
