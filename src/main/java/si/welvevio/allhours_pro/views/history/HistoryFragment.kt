/*
 * Shows a swipeable pager of days centred on a chosen date, defaulting to now, and keeps a header
 * label in sync with the selected page. Each rebuild makes a new HistoryPagerAdapter over 200
 * consecutive days and jumps to the middle one. The arrows swipe the pager, and the header opens a
 * date picker whose choice rebuilds the pager around the picked day. currentDate is shared state,
 * set by every rebuild and every page selection, and it is read by the picker and by
 * onActivityResult.
 */
package si.welvevio.allhours_pro.views.history

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_history.*

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getDateString
import si.welvevio.allhours_pro.extensions.isSameDay
import si.welvevio.allhours_pro.extensions.isToday
import si.welvevio.allhours_pro.extensions.swipeBackward
import si.welvevio.allhours_pro.extensions.swipeForward
import si.welvevio.allhours_pro.views.common.DatePickerDialogFragment

class HistoryFragment : Fragment(), ViewPager.OnPageChangeListener {

    companion object {

        private const val ARG_DATE = "argDate"

        fun createInstance(date: DateTime? = null): HistoryFragment {

            val fragment = HistoryFragment()

            val args = Bundle().apply {
                putSerializable(ARG_DATE, date)
            }

            fragment.arguments = args

            return fragment
        }
    }

    private var currentDate: DateTime? = null

    /**
     * Looked up on each access, so it is null before the view exists or when the pager holds
     * another adapter type.
     */
    private val adapter: HistoryPagerAdapter?
        get() = (view?.findViewById<ViewPager>(R.id.viewPager)?.adapter as? HistoryPagerAdapter)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns early when the extra is missing or is not a DateTime, and also when currentDate
        // is still unset.
        val date = data?.getSerializableExtra("argDate") as? DateTime ?: return
        val currentDate = currentDate ?: return
        // The same calendar day skips a rebuild, which keeps the pager where it is.
        if (currentDate.isSameDay(date)) return
        setUpPagerAdapter(date)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        val adapter = adapter ?: return
        // A position outside dates is ignored rather than throwing.
        updateCurrentDate(adapter.dates.getOrNull(position) ?: return)
    }

    /* Support */

    private fun initUi() {

        viewPager.addOnPageChangeListener(this)
        // Keeps four pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 4

        // Falls back to now when the fragment was made without a date argument.
        val date = arguments?.getSerializable(ARG_DATE) as? DateTime ?: DateTime.now()
        setUpPagerAdapter(date)

        leftArrowImageView.setOnClickListener {
            viewPager.swipeBackward()
        }
        rightArrowImageView.setOnClickListener {
            viewPager.swipeForward()
        }

        selectedDateLayout.setOnClickListener {
            openDatePicker()
        }
    }

    private fun setUpPagerAdapter(medianDate: DateTime = DateTime.now()) {

        // Setting a new adapter drops all previously built pages, so every rebuild starts fresh.
        viewPager.adapter = HistoryPagerAdapter(generateDateList(medianDate), childFragmentManager, 1)

        // With 200 dates the index is 100, which is medianDate minus 100 days plus 100, so the
        // median day is shown.
        val index = adapter!!.count / 2

        viewPager.setCurrentItem(index)
        updateCurrentDate(adapter!!.dates[index])
    }

    private fun updateCurrentDate(date: DateTime) {

        currentDate = date

        val dateString = date.getDateString()
        val formatter = DateTimeFormat.forPattern("EEEE")
            .withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))
        // Checks run in order: yesterday, today, tomorrow, and otherwise the full weekday name in
        // the device's default time zone.
        val dayString = when {
            date.isSameDay(DateTime.now().minusDays(1)) -> getString(R.string.history_yesterday)
            date.isToday -> getString(R.string.today)
            date.isSameDay(DateTime.now().plusDays(1)) -> getString(R.string.history_tomorrow)
            else -> formatter.print(date)
        }

        dateTextView.apply {
            text = "$dateString - $dayString"
        }
    }

    // Consecutive days starting 100 days before medianDate, up to (excluding) 100 days after it
    private fun generateDateList(medianDate: DateTime): List<DateTime> {
        val dates = mutableListOf<DateTime>()
        var currentDate = medianDate.minusDays(100)
        // Compares by day rather than instant, so the loop stops at the day matching medianDate
        // plus 100, which is left out.
        while(!currentDate.isSameDay(medianDate.plusDays(100))) {
            dates.add(currentDate)
            currentDate = currentDate.plusDays(1)
        }
        return dates
    }

    private fun openDatePicker() {

        val datePicker = DatePickerDialogFragment().apply {
            arguments = Bundle().apply {
                // currentDate may still be null if no page has been set up yet.
                putSerializable("selectedDate", this@HistoryFragment.currentDate)
            }
        }

        // The month is treated as zero-based, so 0 becomes January, and the time of day is taken
        // from now.
        datePicker.setOnDateSetListener { _, year, month, dayOfMonth ->

            val selectedDate = DateTime.now()
                .year().setCopy(year)
                .monthOfYear().setCopy(month + 1)
                .dayOfMonth().setCopy(dayOfMonth)

            setUpPagerAdapter(selectedDate)
        }

        datePicker.show(childFragmentManager, null)
    }
}
