/*
 * Tests the History tab and the day screen it opens. It covers balances per day, the selected tab
 * kept across tab switches and rotation, the calendar scrolling to today, and overtime for u-bor.
 * It also covers an expanded day's counters and time policy, adding a missing clocking, and
 * stepping back a day. Dates are derived from now, with two days ago being the day the stub data
 * fills with clockings. Texts are matched by day number, weekday name and short date.
 */
package si.welvevio.allhours_pro.views.timelines

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.history.HistoryActivity
import si.welvevio.allhours_pro.views.missingEvent.AddMissingEventActivity

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TimelineTest {

    private val phone = Phone()
    private val twoDaysAgo = DateTime.now().minusDays(2)
    private val dayNumber = twoDaysAgo.dayOfMonth.toString()
    /**
     * The default locale's short date pattern; the tests match it as a prefix of the shown text.
     */
    private fun shortDate(date: DateTime) = DateTimeFormat.shortDate().print(date)

    private fun openHistoryTab(user: String = "u-ana") {
        Device.boot(user)
        phone.signIn().findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.navigationHistory
        phone.settle(1500)
    }

    @Test
    fun balancesByDayRememberTheTabAndARowOpensThatDay() {
        openHistoryTab()
        val texts = phone.texts()
        assertTrue(texts.containsAll(listOf("Balances", "Schedule", dayNumber, twoDaysAgo.dayOfWeek().asText, "Daily balance")))

        // Tab 1 is selected, then leaving for Home and returning must bring tab 1 back.
        phone.top!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        phone.settle(500)
        phone.top!!.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.navigationHome
        phone.settle(500)
        phone.top!!.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.navigationHistory
        phone.settle(1000)
        assertEquals(1, phone.top!!.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)

        // Tapping the day number of two days ago opens HistoryActivity for that date.
        phone.tap(dayNumber)
        assertTrue(phone.top is HistoryActivity)
        assertTrue(phone.texts().any { it.startsWith(shortDate(twoDaysAgo)) })
    }

    @Test
    fun afterARotationTheHistoryTabStaysAndTheCalendarScrollsToToday() {
        openHistoryTab()
        val main = phone.rotate()
        assertEquals(R.id.navigationHistory, main.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId)
        assertTrue(phone.waitFor { "Daily balance" in phone.texts() })
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling to the top first means the calendar button's scroll to today shows as the
        // first visible position rising above 0.
        list.scrollToPosition(0)
        phone.settle(300)
        main.findViewById<View>(R.id.calendarMenuItem).performClick()
        assertTrue(phone.waitFor { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0 })
    }

    @Test
    fun overtimeUsersSeeOvertimeAndTodayShowsNoBalance() {
        openHistoryTab("u-bor")
        phone.top!!.findViewById<View>(R.id.calendarMenuItem).performClick()
        phone.settle(1000)
        val texts = phone.texts()
        assertTrue(texts.contains("Daily overtime"))
        // Today's row is found by its weekday name; the text two after it is the balance, which
        // today shows as "-".
        val today = texts.indexOf(DateTime.now().dayOfWeek().asText)
        assertEquals("-", texts[today + 2])
    }

    @Test
    fun anExpandedDayWithoutATimePolicyShowsNoTimePolicySection() {
        Device.boot()
        val main = phone.signIn()
        // The latest past Saturday or Sunday, Joda days 6 and 7; such a day is expected to have no
        // time policy.
        val weekend = generateSequence(DateTime.now().minusDays(1)) { it.minusDays(1) }.first { it.dayOfWeek >= 6 }
        main.startActivity(HistoryActivity.createIntent(main, weekend))
        phone.settle(500)
        val pager = phone.top!!.findViewById<ViewPager>(R.id.viewPager)
        // For a page that already exists, instantiateItem returns the fragment already shown.
        val day = (pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, pager.currentItem) as Fragment
        assertTrue(phone.waitFor { day.view?.findViewById<View>(R.id.contentLayout)?.isShown == true })
        // Read as the tap lands, before the reload that the tap also starts.
        day.requireView().findViewById<View>(R.id.ctaImageView).performClick()
        assertTrue(day.requireView().findViewById<View>(R.id.countersLayout).isShown)
        assertFalse(day.requireView().findViewById<View>(R.id.timePolicyLayout).isShown)
    }

    @Test
    fun historyDayStepsDaysExpandsAndAddsAMissingClocking() {
        openHistoryTab()
        phone.tap(dayNumber)
        val history = phone.top as HistoryActivity
        // The stub day has a clock in at 8:15 AM and a clock out at 4:45 PM; Paid time shows only
        // once the day is expanded.
        assertTrue(phone.waitFor { phone.texts().containsAll(listOf("8:15 AM", "Clock in", "4:45 PM", "Clock out")) })
        assertFalse(phone.texts().contains("Paid time"))
        history.findViewById<View>(R.id.ctaImageView).performClick()
        phone.settle(300)
        assertTrue(phone.texts().contains("Paid time"))

        phone.tap("Add clocking")
        assertTrue(phone.top is AddMissingEventActivity)
        phone.tap("Clock out")
        phone.top!!.findViewById<View>(R.id.addButton).performClick()
        // Saving returns to HistoryActivity, whose day now lists a second Clock out.
        assertTrue(phone.waitFor { phone.top is HistoryActivity && phone.texts().count { it == "Clock out" } == 2 })

        // The left arrow steps back to three days ago.
        history.findViewById<View>(R.id.leftArrowImageView).performClick()
        phone.settle(1000)
        assertTrue(history.findViewById<TextView>(R.id.dateTextView).text.startsWith(shortDate(twoDaysAgo.minusDays(1))))
    }
}
