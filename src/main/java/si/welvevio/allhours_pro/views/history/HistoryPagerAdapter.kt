/*
 * Supplies one HistoryDayFragment per date, by position, and the page count follows the list's
 * size.
 */
package si.welvevio.allhours_pro.views.history

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import org.joda.time.DateTime

class HistoryPagerAdapter(
    var dates: List<DateTime>,
    fm: FragmentManager,
    behavior: Int
) : FragmentStatePagerAdapter(fm, behavior) {

    override fun getCount(): Int = dates.size

    override fun getItem(position: Int): Fragment = HistoryDayFragment.createInstance(dates[position])
}
