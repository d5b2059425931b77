// Accessors for the views of fragment_timeline_tabs, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.fragment_timeline_tabs

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.FragmentViews
import si.welvevio.allhours_pro.R

val Fragment.tabLayout get() = FragmentViews.find<TabLayout>(this, R.id.tabLayout)
val Fragment.viewPager get() = FragmentViews.find<ViewPager2>(this, R.id.viewPager)
