/*
 * Shows one day's history: the presence panel, the clocked-in alert and lists of that day's
 * absences and clocking events. createInstance puts the date in the arguments, and onCreate reads
 * it together with the current user. Each onResume, and each successful return from the
 * add-missing-event or absence-request screens, calls loadData. loadData asks for presence only
 * when the date is today, but always asks for the latest calculations. Both answers are stored in
 * fields that updateUiState checks before it swaps the state view for the content.
 */
package si.welvevio.allhours_pro.views.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.math.abs
import kotlinx.android.synthetic.main.fragment_history_day.*
import org.joda.time.DateTime
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.isAfterToday
import si.welvevio.allhours_pro.extensions.isToday
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.TextFormatter
import si.welvevio.allhours_pro.models.api.Presence
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.models.api.UserCalculations
import si.welvevio.allhours_pro.network.Data
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.StatisticsClient
import si.welvevio.allhours_pro.network.interfaces.PresenceResponseHandler
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.missingEvent.AddMissingEventActivity
import si.welvevio.allhours_pro.views.newApprovalRequest.NewAbsenceRequestActivity

class HistoryDayFragment : Fragment(), PresenceResponseHandler {

  companion object {
    const val ARG_DATE = "ARG_DATE"

    /**
     * The date travels in the arguments bundle so that onCreate can read it back under ARG_DATE.
     */
    fun createInstance(date: DateTime): HistoryDayFragment {
      val historyDayFragment = HistoryDayFragment()

      val bundle = Bundle()
      bundle.putSerializable(ARG_DATE, date)
      historyDayFragment.arguments = bundle

      return historyDayFragment
    }

    /**
     * These request codes tell onActivityResult which launched screen returned; only these two
     * codes trigger a reload.
     */
    const val REQUEST_MISSING_EVENT = 0
    const val REQUEST_ABSENCE = 1
  }

  lateinit var date: DateTime

  /**
   * Stays null for any day other than today, because loadData requests presence only for today.
   */
  private var presence: Presence? = null
  private var calculations: UserCalculations.DailyCalculation? = null
  lateinit var client: StatisticsClient

  /**
   * Kept so that the pending calculations request can be disposed on pause or before the next
   * request.
   */
  private var calculationsDisposable: Disposable? = null

  lateinit var user: User

  // Lifecycle.

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Needs arguments built by createInstance; the non-null cast throws if the date is missing.
    date = arguments?.getSerializable(ARG_DATE) as DateTime
    client = StatisticsClient()
    // Needs a logged-in user; the !! assertion throws otherwise.
    user = LoginManager.getCurrentUser()!!
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_history_day, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    initUi()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    if ((requestCode == REQUEST_MISSING_EVENT || requestCode == REQUEST_ABSENCE)
            && resultCode == Activity.RESULT_OK
    ) {
      loadData()
    }
  }

  override fun onResume() {
    super.onResume()

    loadData()
  }

  override fun onPause() {
    super.onPause()

    // Only the calculations subscription is cancelled here; a late presence answer is instead
    // turned away by the isAdded check in onPresenceReceived.
    calculationsDisposable?.dispose()
  }

  // UI.

  private fun initUi() {

    // Layout.

    stateView.showLoadingState()
    stateView.setOnRetry { loadData() }

    absenceListView.title = getString(R.string.history_absences)
    clockingsListView.title = getString(R.string.history_clocking_events)
    contentLayout.visibility = View.GONE

    // Each action button appears only when the user holds the matching privilege.
    clockingsListView.setActionButtonVisibility(user.addMissingEventPrivilege)
    absenceListView.setActionButtonVisibility(user.addAbsenceRequestPrivilege)
    clockingsListView.setOnActionClickListener { openMissingEventView() }
    absenceListView.setOnActionClickListener { openAddAbsenceRequestView() }

    // Balances are shown only when the user allows them and the date is not after today. The
    // callback reloads data and redraws the alert, since the alert's colours and text depend on
    // presenceView.isCollapsed.
    presenceView.setup(
            user.responseBalanceType ?: User.ResponseBalanceType.Balance,
            user.showBalances && !date.isAfterToday,
    ) {

      loadData()
      updateClockedInAlert()
    }
  }

  private fun loadData() {

    // Get presence for today.
    if (date.isToday) {
      client.getPresenceStatus(this)
    }

    // Get normal calculations. A request still on its way is dropped for the new one.
    calculationsDisposable?.dispose()
    calculationsDisposable = client.getLatestUserCalculations(date).subscribe { response ->

      handleUserCalculationsResponse(response)
    }
  }

  private fun updateUiState() {
    // Example: a past day with calculations loaded is ready, because presence is never needed.
    // Today with calculations but no presence yet is not ready, so the state view stays visible.
    val readyForDisplay = (presence != null || !date.isToday) && calculations != null

    contentLayout.visibility = if (readyForDisplay) View.VISIBLE else View.GONE
    stateView.visibility = if (readyForDisplay) View.GONE else View.VISIBLE

    updateClockedInAlert()
  }

  private fun updateClockedInAlert() {
    // With no presence, for example on a past day, clockedIn is false and the alert is hidden.
    val clockedIn = presence?.isClockedIn() ?: false
    val balanceMinutes = presence?.currentBalanceMinutes?.toDoubleOrNull()

    if (clockedIn) {
      // A collapsed presence view gives green colours; an expanded one gives yellow.
      val backgroundColor = ContextCompat.getColor(requireContext(),
              if (presenceView.isCollapsed) R.color.green_pale else R.color.yellow_pale
      )

      val textColor = ContextCompat.getColor(requireContext(),
              if (presenceView.isCollapsed) R.color.green_dark else R.color.yellow_dark
      )

      // Example: currentBalanceMinutes "-90" picks the negative string filled with
      // minutesToHHMM(90.0). A value that does not parse as a number leaves the description empty.
      val description = when {
        balanceMinutes != null -> {
          requireContext().getString(
                  if (balanceMinutes < 0) R.string.history_presence_status_negative
                  else R.string.history_presence_status_positive,
                  TextFormatter.minutesToHHMM(abs(balanceMinutes))
          )
        }
        else -> ""
      }

      val calculationsDescription = requireContext().getString(R.string.history_alert_calculations)

      DrawableCompat.setTint(clockedInAlertLayout.background, backgroundColor)

      clockedInAlertImageView.setColorFilter(textColor)
      clockedInAlertTitleTextView.setTextColor(textColor)
      clockedInAlertDescriptionTextView.setTextColor(textColor)

      // When collapsed the alert shows the balance description; when expanded it shows the
      // calculations text.
      clockedInAlertDescriptionTextView.text = if (presenceView.isCollapsed) description else calculationsDescription
    }

    clockedInAlertLayout.visibility = if (clockedIn) View.VISIBLE else View.GONE
  }

  // Navigation.

  private fun openMissingEventView() {
    val intent = AddMissingEventActivity.getIntent(requireContext(), date)
    startActivityForResult(intent, REQUEST_MISSING_EVENT)
  }

  private fun openAddAbsenceRequestView() {
    val intent = NewAbsenceRequestActivity.getIntent(requireContext(), date)
    startActivityForResult(intent, REQUEST_ABSENCE)
  }

  // PresenceResponseHandler.

  override fun onPresenceReceived(presence: Presence?) {
    // Null answers and answers arriving after the fragment is detached are ignored, so fields and
    // views stay unchanged.
    if (!isAdded || presence == null) return

    this.presence = presence

    presenceView.presence = presence
    updateUiState()
  }

  /**
   * A failure after some data has loaded is left silent, so the partial content stays on screen.
   */
  override fun onFailure(error: Error) {
    // The error state is shown only while nothing has been loaded yet.
    if (presence == null && calculations == null) {
      stateView?.showErrorState(error)
    }
  }

  private fun handleUserCalculationsResponse(response: Data<UserCalculations>) {
    val networkError = response.networkError
    val userCalculations = response.responseObject

    // A network error wins over any response object. If both are null, nothing changes and the
    // loading state remains.
    if (networkError != null) {
      onFailure(networkError)

    } else if (userCalculations != null) {
      updateUserCalculations(userCalculations)
    }
  }

  private fun updateUserCalculations(userCalculations: UserCalculations) {
    if (!isAdded) return

    // Only the first daily calculation is used. An empty list leaves the fields and views as they
    // were.
    userCalculations.dailyCalculations.firstOrNull()?.let { calculations ->

      this.calculations = calculations

      presenceView.calculations = calculations
      absenceListView.setAbsenceEvents(calculations.absences, getString(R.string.history_no_absences))
      clockingsListView.setClockingEvents(calculations.clockings, getString(R.string.history_no_clocking_events))

      updateUiState()
    }
  }
}
