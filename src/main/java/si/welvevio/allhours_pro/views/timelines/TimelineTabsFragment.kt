package si.welvevio.allhours_pro.views.timelines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.fragment_timeline_tabs.*
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.drawerActivity

class TimelineTabsFragment : Fragment() {

    private val viewModel: TimelineTabsViewModel by viewModels()

    /**
     * Pager positions index this list, so position 0 is Balances and position 1 is Schedule.
     * After a rotation the pager shows the pages it restored instead, so scrollToToday asks the
     * pager's own page.
     */
    private val fragments = listOf(
        TimelineFragment.newInstance(TimelineType.Balances),
        TimelineFragment.newInstance(TimelineType.Schedule)
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_timeline_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    override fun onResume() {
        super.onResume()
        // The menu action is bound only while this screen is resumed and removed again in onPause.
        drawerActivity?.showTimelinesMenu { scrollToToday() }
    }

    override fun onPause() {
        super.onPause()
        drawerActivity?.clearMenu()
    }

    private fun initUi() {
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = createPagerAdapter(this)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // The first onPageSelected fires for position 0 as the pager attaches. Storing it
            // would overwrite the saved tab with 0 before it is restored below.
            private var shouldIgnore = true

            override fun onPageSelected(position: Int) {

                if (shouldIgnore) {
                    // The first selection event is not stored
                    shouldIgnore = false
                    return
                }

                viewModel.updateLastSelectedTabIndex(position)
            }
        })
        connectTabsAndViewPager()
        // Posted so the saved tab is selected once the pager is ready. The fragment may already be
        // detached when the runnable runs, hence the isAdded check.
        viewPager.post {
            if (isAdded) {
                viewPager.setCurrentItem(viewModel.getLastSelectedTabIndex())
            }
        }
    }

    private fun connectTabsAndViewPager() {
        // Labels go by position, and any position outside 0..2 throws.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> getString(R.string.timeline_tab_balances)
                1 -> getString(R.string.timeline_tab_schedule)
                2 -> getString(R.string.timeline_tab_exceptions)
                else -> throw Exception("Unexpected tab in tabLayout")
            }
        }.attach()
    }

    private fun scrollToToday() {
        // FragmentStateAdapter tags each page "f" and its item id, which is its position here.
        (childFragmentManager.findFragmentByTag("f${viewPager.currentItem}") as? TimelineFragment)?.scrollToToday(true)
    }

    private fun createPagerAdapter(fragment: Fragment): FragmentStateAdapter {
        // The pages belong to this fragment, so they go and come back with it.
        return object : FragmentStateAdapter(fragment) {

            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
    }
}
