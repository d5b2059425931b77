/*
 * A screen for adding a missing clock event at a chosen date and time of day. onCreate reads the
 * starting date from the arguments. Once the view exists, it shows a loading state and starts two
 * loads. Clock definitions fill the event-type selector. User calculations for the days up to the
 * date fill a list of recent events for that day and the day before. Every assignment to date
 * refreshes the date and time texts. Choosing a new day also reloads the recent events. The add
 * button sends the event and closes the screen on success.
 */
package si.welvevio.allhours_pro.views.missingEvent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_add_missing_event.*

import org.joda.time.DateTime

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getDateString
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.extensions.isSameDay
import si.welvevio.allhours_pro.extensions.isToday
import si.welvevio.allhours_pro.extensions.withAllDayTime
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.helpers.dpToPx
import si.welvevio.allhours_pro.models.api.ApprovalStatus
import si.welvevio.allhours_pro.models.api.ClockDefinition
import si.welvevio.allhours_pro.models.api.UserCalculations
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.ClockingClient
import si.welvevio.allhours_pro.network.clients.StatisticsClient
import si.welvevio.allhours_pro.network.interfaces.ClockDefinitionListResponseHandler
import si.welvevio.allhours_pro.network.interfaces.UserCalculationsResponseHandler
import si.welvevio.allhours_pro.views.common.AlertDialog
import si.welvevio.allhours_pro.views.common.TimePickerDialogFragment
import si.welvevio.allhours_pro.views.navigation.MainActivity

class AddMissingEventFragment : Fragment() {

    // region Properties

    private lateinit var clockClient: ClockingClient
    /**
     * Both clients are created in onCreate, so they exist before onViewCreated starts the loads.
     */
    private lateinit var statisticsClient: StatisticsClient
    /**
     * Holds the insert subscriptions; onDestroy clears it so their callbacks stop once the
     * fragment is destroyed.
     */
    private val clientDisposables = CompositeDisposable()

    /**
     * Latest result of loadPastEvents, read by calculateRecentEvents for absences; it stays null
     * until the first response arrives.
     */
    private var userCalculations: UserCalculations? = null

    /**
     * The setter dismisses the previous dialog, so at most one dialog is shown: assigning the
     * error dialog also removes the loading dialog.
     */
    private var dialog: AlertDialog? = null
        set(value) { field?.dismiss(); field = value }

    /**
     * True when the date picker chose a different day than the current one; a successful insert
     * then keeps the result that carries the new date instead of replacing it.
     */
    private var changedDate = false
    /**
     * The safe calls in updateDateTexts let this setter run in onCreate before the view exists;
     * initUi writes the texts again once the view is ready.
     */
    private var date: DateTime = DateTime.now()
        set(value) { field = value; updateDateTexts(); }

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clockClient = ClockingClient()
        statisticsClient = StatisticsClient()
        (arguments?.getSerializable(ARG_DATE) as? DateTime)?.run { date = this }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_add_missing_event, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUi must run first, because the load callbacks write into the views it prepares.
        initUi()
        loadClockDefinitions()
        loadPastEvents()
    }

    override fun onDestroy() {
        super.onDestroy()

        clientDisposables.clear()
        dialog?.dismiss()
    }

    // endregion

    // region Setup

    private fun initUi() {
        // Content stays hidden until clock definitions arrive; a failure before that swaps the
        // loading state for the error state.
        contentView.visibility = View.GONE
        stateView.showLoadingState()
        // Retry repeats both loads, because either one may be the one that failed.
        stateView.onRetry = {
            loadClockDefinitions()
            loadPastEvents()
        }
        updateDateTexts()

        dateLayout.setOnClickListener {
            Dialogs.showDatePicker(activity?.supportFragmentManager!!, date, false, false) {
                // The comparison is made before date is reassigned below, so it is against the
                // previously shown day.
                changedDate = !it.isSameDay(date)
                // The result carrying the picked date is set right away, whether or not an event
                // is added afterwards.
                val intent = Intent()
                intent.putExtra(ARG_DATE, it)
                activity?.setResult(Activity.RESULT_OK, intent)

                // Keep the previously chosen time of day on the newly selected date
                val minuteOfHour = date.minuteOfHour
                val hourOfDay = date.hourOfDay
                // Example: the date is the 3rd at 14:30 and the picker returns the 5th at 00:00;
                // the new date is the 5th at 14:30.
                date = it.hourOfDay().setCopy(hourOfDay).minuteOfHour().setCopy(minuteOfHour)

                // Only a day change reloads the recent events; the time picker below keeps the
                // same day, so it does not.
                loadPastEvents()
            }
        }

        timeLayout.setOnClickListener {
            TimePickerDialogFragment { hour, minute ->
                date = date.hourOfDay().setCopy(hour).minuteOfHour().setCopy(minute)
            }.show(childFragmentManager, null)
        }

        addButton.setOnClickListener {
            addMissingEvent()
        }
    }

    private fun updateDateTexts() {
        dateTextView?.text = date.getDateString()
        timeTextView?.text = date.getTimeString()
    }

    private fun loadClockDefinitions() {
        // The handler can report cached data and later network data; both routes rebuild the
        // selector.
        clockClient.getClockingDefinitions(object : ClockDefinitionListResponseHandler {
            // Once any list has been shown, a later failure is ignored, so cached content is not
            // replaced by an error screen.
            var clockDefinitionsLoaded = false

            override fun onReadFromCache(clockDefinitions: List<ClockDefinition>?) {
                if (!isAdded) return
                clockDefinitionsLoaded = true
                showClockDefinitions(clockDefinitions)
            }

            override fun onClockDefinitionListReceived(clockDefinitions: List<ClockDefinition>?) {
                if (!isAdded) return
                clockDefinitionsLoaded = true
                showClockDefinitions(clockDefinitions)
            }

            override fun onFailure(error: Error) {
                if (clockDefinitionsLoaded || !isAdded) return
                contentView?.visibility = View.GONE
                stateView?.showErrorState(error)
            }
        })
    }

    private fun loadPastEvents() {
        // Asks for the five days before the date up to the date, with both bounds passed through
        // withAllDayTime; only the selected day and the day before are displayed.
        statisticsClient.getUserCalculations(date.minusDays(5).withAllDayTime(), date.withAllDayTime(), object : UserCalculationsResponseHandler {
            override fun onUserCalculationsReceived(userCalculations: UserCalculations?) {
                if (!isAdded) return
                this@AddMissingEventFragment.userCalculations = userCalculations
                calculateRecentEvents(userCalculations?.getAllClockings() ?: listOf())
            }

            override fun onFailure(error: Error) {
                // Without past events, the recent-events section is hidden rather than showing an
                // error.
                recentEventsLayout?.visibility = View.GONE
            }
        })
    }

    // endregion

    // region Data setters

    private fun showClockDefinitions(clockDefinitions: List<ClockDefinition>?) {
        contentView.visibility = View.VISIBLE
        stateView.hide()

        // Cleared first so that a cache result followed by a network result does not duplicate the
        // options.
        typeGroupView.removeAllViews()

        // Only the first definition gets true as the third argument of addCheckView.
        var first = true

        clockDefinitions!!.forEach {
            typeGroupView.addCheckView(it.nameLocalized, it.eventDefinitionId, first)
            if (first) {
                first = false
            }
        }
    }

    // endregion

    // region Networking

    private fun addMissingEvent() {
        // The event type is the first id returned by getCheckedIds; the timestamp is the full
        // chosen date and time.
        val type = typeGroupView.getCheckedIds().first()
        val timeStamp = date
        val comment = commentEditText.text.toString()

        // doOnSubscribe shows the loading dialog. A response object closes the view. A network
        // error replaces the loading dialog with an error dialog through the dialog setter.
        clockClient.insertEvent(type, timeStamp, comment)
            .doOnSubscribe { dialog = Dialogs.showLoadingDialog(requireContext(), getString(R.string.missing_event_loading)) }
            .subscribe { data ->
                when {
                    data.responseObject != null -> {
                        // When the day was changed, the result set by the date picker (with the
                        // new date) is kept.
                        if (!changedDate)
                            activity?.setResult(Activity.RESULT_OK)
                        closeView()
                    }
                    data.networkError != null -> {
                        dialog = Dialogs.showErrorDialog(requireContext(), data.networkError?.message)
                    }
                }
            }.run {
                clientDisposables.add(this)
            }
    }

    // endregion

    // region Callbacks

    private fun closeView() {
        (activity as? MainActivity)?.run {
            // Inside MainActivity the screen returns to the default fragment; in any other
            // activity the activity is finished.
            showDefaultFragment()
        } ?: run {
            activity?.finish()
        }
    }

    // endregion

    // region Helper methods

    private fun calculateRecentEvents(events: List<UserCalculations.DailyCalculation.Clocking>) {
        val sorted = events.sortedByDescending { it.timeStamp }
        val selectedDay = date
        val yesterday = selectedDay.minusDays(1)

        // Events are matched to a day by calendar year and day of year, so the time of day does
        // not matter.
        val todayEvents = sorted.filter { it.isEventOnDay(selectedDay) }
        val todayAbsences = userCalculations?.absencesOnDay(selectedDay) ?: listOf()
        val yesterdayEvents = sorted.filter { it.isEventOnDay(yesterday) }
        val yesterdayAbsences = userCalculations?.absencesOnDay(yesterday) ?: listOf()

        // Old rows are removed before the selected day and then the previous day are rebuilt.
        recentEventsLayout.removeAllViewsInLayout()

        // Each day gets either its title and entries or its title with an empty message.
        if (todayEvents.isEmpty() && todayAbsences.isEmpty())
            showEmptyDate(selectedDay)
        else
            showRecentEvents(selectedDay, todayEvents, todayAbsences)

        if (yesterdayEvents.isEmpty() && yesterdayAbsences.isEmpty())
            showEmptyDate(yesterday)
        else
            showRecentEvents(yesterday, yesterdayEvents, yesterdayAbsences)
    }

    private fun addRecentEventsTitle(date: DateTime) {
        val view = TextView(requireContext())
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_dark))

        // The prefix is added only when the day is today; the weekday name comes from the device's
        // default locale.
        val todayPrefix = if (date.isToday) getString(R.string.today) + " - " else ""
        val dayName = date.dayOfWeek().getAsText(Locale.getDefault()).capitalize()
        val full = todayPrefix + dayName + " " + date.getDateString()

        view.text = SpannableString(full)

        recentEventsLayout.addView(view)
    }

    private fun addRecentEventsSpace(space: Double) {
        val view = View(requireContext())
        // A spacer one pixel wide whose height is the given dp value converted to pixels.
        view.layoutParams = ViewGroup.LayoutParams(1, requireContext().dpToPx(space))

        recentEventsLayout.addView(view)
    }

    private fun showRecentEvents(
        date: DateTime,
        events: List<UserCalculations.DailyCalculation.Clocking>,
        absences: List<UserCalculations.DailyCalculation.Absence>
    ) {
        addRecentEventsTitle(date)
        addRecentEventsSpace(4.0)

        for (absence in absences) {
            val eventView = RecentEventView(requireContext())
            // Only pending absences get their status title appended in parentheses; others show
            // just the localized name.
            val status = if (absence.getStatus() == ApprovalStatus.Pending) " (${getString(absence.getStatus()!!.title)})" else ""
            eventView.setMessage(absence.getNameLocalized() + status)
            recentEventsLayout.addView(eventView)
        }

        // Absences are listed before clockings, and clockings are listed from earliest to latest.
        for (event in events.sortedBy { it.timeStamp }) {
            val eventView = RecentEventView(requireContext())

            eventView.setData(event)
            recentEventsLayout.addView(eventView)
        }

        addRecentEventsSpace(8.0)
    }

    private fun showEmptyDate(date: DateTime) {
        addRecentEventsTitle(date)

        val eventView = RecentEventView(requireContext())
        eventView.setMessage(getString(R.string.missing_event_recent_events_empty))

        recentEventsLayout.addView(eventView)
        addRecentEventsSpace(8.0)
    }

    /**
     * Compares year and day of year, so the same date in different years does not match.
     */
    private fun UserCalculations.DailyCalculation.Clocking.isEventOnDay(day: DateTime) =
        this.timeStamp.year == day.year && this.timeStamp.dayOfYear == day.dayOfYear

    // endregion

    companion object {
        const val ARG_DATE = "argDate"

        /**
         * A null date is still put into the bundle; onCreate's safe cast then skips it, and date
         * keeps its initial value of now.
         */
        fun createInstance(date: DateTime?) = AddMissingEventFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable(ARG_DATE, date)
            arguments = bundle
        }
    }
}
