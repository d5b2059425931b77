// Accessors for the views of fragment_requests_administration, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.fragment_requests_administration

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.FragmentViews
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters.ApprovalFiltersView

val Fragment.viewPager get() = FragmentViews.find<ViewPager>(this, R.id.viewPager)
val Fragment.tabLayout get() = FragmentViews.find<TabLayout>(this, R.id.tabLayout)
val Fragment.filtersView get() = FragmentViews.find<ApprovalFiltersView>(this, R.id.filtersView)
