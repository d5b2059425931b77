/*
 * Runs the clocking screen. It observes LiveData from ClockingViewModel (clocking status, user,
 * geofence events, clock event state, presence) and redraws the clock buttons, status texts,
 * geofence error bar and balance fields from them. onResume reloads user, status and presence and
 * starts geofencing, and onPause stops geofencing again. Every clock button tap goes through one
 * shared listener to viewModel.clockButtonClicked. The resulting clockEventState then drives a
 * short-lived status overlay, an undo snackbar or an error dialog. The fragment keeps at most one
 * error dialog in `dialog`, and `statusDelayHandler` holds the pending auto-hide of the overlay.
 */
package si.welvevio.allhours_pro.views.home

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_clocking.*
import kotlinx.android.synthetic.main.fragment_clocking.view.*
import org.joda.time.DateTime
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.continuousFade
import si.welvevio.allhours_pro.extensions.fadeIn
import si.welvevio.allhours_pro.extensions.fadeOut
import si.welvevio.allhours_pro.geofencing.GeoFenceEvent
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.helpers.TextFormatter
import si.welvevio.allhours_pro.models.api.ClockButtonData
import si.welvevio.allhours_pro.models.api.ClockEvent
import si.welvevio.allhours_pro.models.api.Presence
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.views.common.AlertDialog
import si.welvevio.allhours_pro.views.common.bottomSheet.BottomSheetItem
import si.welvevio.allhours_pro.views.common.bottomSheet.BottomSheetItemsDialog
import si.welvevio.allhours_pro.views.history.HistoryActivity

class ClockingFragment : Fragment() {

    private val viewModel by viewModels<ClockingViewModel>()

    /**
     * Holds the one error dialog this fragment currently owns, so that onDestroy can dismiss
     * whatever is still open.
     */
    private var dialog: AlertDialog? = null

    /**
     * Dismisses the previous dialog before storing the new one, so repeated failures never stack
     * dialogs on top of each other.
     */
    private fun setDialog(value: AlertDialog) {
        dialog?.run { dismiss() }
        dialog = value
    }

    /**
     * Non-null only while an overlay auto-hide is pending. showClockingActionLoadingStatus creates
     * it, and hideStatusLayout and onDestroy clear it.
     */
    private var statusDelayHandler: Handler? = null

    /**
     * Any callbacks pending on this handler are dropped in onPause.
     */
    private val iconStateHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_clocking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.app_name)

        // The PermissionChange branch of handleGeoFenceEvent restarts geofencing when this
        // permission ends up granted.
        viewModel.requestLocationPermission(this)

        // initUi runs before initData, so listeners and the loading state exist before any
        // observer can deliver a value.
        initUi()
        initData()
    }

    override fun onResume() {
        super.onResume()

        // The indicator is reset and the presence block hidden on each resume;
        // updatePresenceStatus fades the block back in once fresh presence data arrives.
        geoFenceIndicator.reset()

        presenceView.fadeOut(0)

        viewModel.loadUser()
        viewModel.loadClockingStatus()

        // Geofencing starts here and is stopped in onPause, so it only runs while the screen is in
        // the foreground.
        viewModel.startGeoFencing()

        viewModel.loadPresenceStatus()
    }

    override fun onPause() {
        super.onPause()

        iconStateHandler.removeCallbacksAndMessages(null)

        viewModel.stopGeoFencing()
    }

    override fun onDestroy() {
        super.onDestroy()

        dialog?.run {
            dismiss()
        }

        // The handler is cleared here because its posted runnable touches clockingStatusLayout.
        statusDelayHandler?.run {
            removeCallbacksAndMessages(null)
            statusDelayHandler = null
        }
    }

    /**
     * The clicked view's parent is cast to ClockButton, so this listener expects its view to sit
     * directly inside a ClockButton. The data is the button's single clockButtonData, or else the
     * first entry of its list. If the list holds more than one entry, the whole list goes to the
     * view model; for example, "more" holding two buttons passes both. If it holds exactly one,
     * that button is clicked directly. If there is no data at all, nothing happens. isEnabled is
     * passed along, so taps on disabled buttons still reach the view model.
     */
    private val clockButtonClickListener = View.OnClickListener {
        (it.parent as ClockButton).let { clockButton ->

            val clockButtonData = clockButton.clockButtonData ?: clockButton.clockButtonDataList?.firstOrNull()

            val hasMultipleItems = (clockButton.clockButtonDataList?.count() ?: 0) > 1

            clockButtonData?.let {

                if (hasMultipleItems) {
                    viewModel.clockButtonClicked(clockButton.clockButtonDataList!!, clockButton.isEnabled)
                } else {
                    viewModel.clockButtonClicked(clockButtonData, clockButton.isEnabled)
                }

            }

        }
    }

    private fun initUi() {
        updateButtons()

        updateGeoFenceVisibilities()

        // The continuous fade acts as a loading hint; updateClockingUi clears it once a clocking
        // status exists.
        buttonsLayout.continuousFade()

        stateView.showLoadingState()

        // Retry reloads both user and status, because the error state can come from either of
        // them.
        stateView.setOnRetry {
            viewModel.loadUser()
            viewModel.loadClockingStatus()
        }

        showNoMobileClockingErrorIfNecessary()

        // The status overlay stays hidden until a clock action shows it through
        // showClockingActionLoadingStatus.
        clockingStatusLayout.visibility = View.GONE

        presenceView.fadeOut(0)

        geoFenceIndicator.setUp(
                R.string.clocking_geofence_searching,
                R.string.clockinglocation_not_found,
                viewModel.geoFencingEnabled)

        // Each change in the indicator's loading state re-evaluates the geofence error bar and the
        // indicator's own visibility.
        geoFenceIndicator.onLoadingStateChange = {
            updateGeoFenceVisibilities()
        }


        clockButton1.setOnClickListener(clockButtonClickListener)
        clockButton2.setOnClickListener(clockButtonClickListener)
        clockButton3.setOnClickListener(clockButtonClickListener)
        clockButtonMore.setOnClickListener(clockButtonClickListener)

        // Tapping the overlay hides it early and cancels the pending auto-hide.
        clockingStatusLayout.setOnClickListener {
            hideStatusLayout()
        }
        geoFenceIndicator.setOnClickListener {
            showClockingPointSelectionMenu()
        }

        presenceView.setOnClickListener {
            navigateToHistory()
        }


    }

    private fun initData() {

        // Each new status redraws the texts and buttons and recomputes the geofence bar, which
        // stays hidden while the status is null.
        viewModel.clockingStatus.observe(viewLifecycleOwner) {
            updateClockingUi()

            updateGeoFenceVisibilities()
        }

        viewModel.clockingStatusError.observe(viewLifecycleOwner) {
            showErrorState(it)
        }

        // The user's responseBalanceType decides the balance titles in updateClockingUi, so the UI
        // is redrawn on each user update too.
        viewModel.user.observe(viewLifecycleOwner) {
            updateClockingUi()

            geoFenceIndicator.hasGeoFencing = it.geoFencing
        }


        viewModel.geoFenceEvent.observe(viewLifecycleOwner) {
            handleGeoFenceEvent(it)
        }

        viewModel.clockEventState.observe(viewLifecycleOwner) {
            handleClockEventState(it)
        }

        viewModel.showTemporaryMessage.observe(viewLifecycleOwner) {
            showSnackbar(it)
        }

        viewModel.showClockSelectionMenu.observe(viewLifecycleOwner) {
            showClockingSelectionMenu(it)
        }

        viewModel.presenceStatus.observe(viewLifecycleOwner) {
            updatePresenceStatus(it)
        }

    }

    /**
     * Adding and Undoing disable all four buttons and show the overlay for two seconds. The
     * buttons only come back through updateButtons, which skips its work while
     * viewModel.isClockingInProgress() is true. Success shows the undo snackbar only when
     * state.showUndo is set. Failure hides the overlay and shows an error dialog with the error
     * message.
     */
    private fun handleClockEventState(state: ClockEventState) {
        when (state) {
            is ClockEventState.Adding -> {
                disableClockButtons()
                showClockingActionLoadingStatus(R.drawable.ic_adding_clock, R.string.clocking_adding_event)
            }
            is ClockEventState.Undoing -> {
                disableClockButtons()
                showClockingActionLoadingStatus(R.drawable.ic_undoing_clock, R.string.clocking_undoing_event)
            }
            is ClockEventState.Success -> {
                if (state.showUndo) {
                    showClockConfirmationSnackbar(state.event)
                }
            }
            is ClockEventState.Failure -> {
                hideStatusLayout()

                setDialog(Dialogs.showErrorDialog(requireContext(), state.error.message))
            }
        }
    }


    private fun handleGeoFenceEvent(event: GeoFenceEvent) {
        updateGeoFenceVisibilities()

        when (event) {
            is GeoFenceEvent.PermissionChange -> {
                view?.geoFenceIndicator?.reset()

                // Geofencing is restarted only on a grant; on a denial the indicator simply stays
                // reset.
                if (event.isGranted) {
                    viewModel.startGeoFencing()
                }
            }

            is GeoFenceEvent.LocationDetected -> {
                updateClockingUi()

                view?.geoFenceIndicator?.gpsLocation = event.location
            }

            is GeoFenceEvent.DetectedClockingPointsChanged -> {

                // A change in detected points triggers a fresh status load, and the indicator
                // receives the new point list.
                viewModel.loadClockingStatus()

                geoFenceIndicator.clockingPoints = event.clockingPoints

            }
            is GeoFenceEvent.ManuallySelectedClockingPointChanged -> {

                geoFenceIndicator.selectedClockingPoint = event.clockingPoint

            }
        }
    }

    /**
     * The error view only appears when no status has ever loaded; if one is already on screen, a
     * failed refresh leaves the old data visible.
     */
    private fun showErrorState(error: Error) {
        if (viewModel.clockingStatus.value == null) {
            view?.stateView?.showErrorState(error)

            updateGeoFenceVisibilities()
        }
    }

    private fun showSnackbar(message: String) {
        Snackbar.make(snackContainer, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Without the mobile-clocking privilege, this shows the message in dark rather than red text
     * and removes the indicator.
     */
    private fun showNoMobileClockingErrorIfNecessary() {
        if (!viewModel.hasMobileClockingPrivilege) {
            setBottomErrorText(R.string.clocking_mobile_disabled, false)

            view?.geoFenceIndicator?.visibility = View.GONE
        }
    }

    /**
     * The undo action passes this exact event back to viewModel.undoClockEvent.
     */
    private fun showClockConfirmationSnackbar(clockEvent: ClockEvent) {
        Snackbar.make(snackContainer, R.string.clocking_event_added, Snackbar.LENGTH_LONG)
                .setAction(R.string.clocking_undo) {

                    viewModel.undoClockEvent(clockEvent)

                }.show()
    }

    private fun showClockingSelectionMenu(buttons: List<ClockButtonData>) {

        // Sorts case-insensitively by title, so "break", "Lunch" and "Out" appear in that order
        // instead of with uppercase first.
        val sortedInput = buttons.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.titleLocalized })

        val items = sortedInput.map { button ->
            BottomSheetItem(
                    requireContext(),
                    button.titleLocalized,
                    object : BottomSheetItem.OnBottomSheetListener {
                        override fun onClick() {
                            // The item is shown disabled, but a tap still forwards button.enabled
                            // so the view model can decide what to do.
                            viewModel.clockButtonClicked(button, button.enabled)
                        }
                    }).also {
                it.isEnabled = button.enabled
            }
        }

        items.let {
            val title = getString(R.string.clocking_button_more_selection_title)

            val dialog = BottomSheetItemsDialog.newInstance(title, it)

            // The !! throws if the fragment is no longer attached to an activity.
            dialog.show(activity?.supportFragmentManager!!, null)
        }
    }


    /**
     * A null status clears the greeting and status texts and hides the timestamp, while the
     * loading state stays up.
     */
    private fun updateClockingUi() {
        val clockingStatus = viewModel.clockingStatus.value

        if (clockingStatus != null) {
            stateView.hide()
            buttonsLayout.clearAnimation()
        }

        view?.greetingTextView?.text = clockingStatus?.greetingLocalized

        view?.statusTextView?.text = clockingStatus?.presence?.getStatusTextLocalized()


        if (clockingStatus?.lastEventTimeStampTextLocalized != null) {
            view?.statusTimestampTextView?.text = clockingStatus.lastEventTimeStampTextLocalized
            view?.statusTimestampTextView?.visibility = View.VISIBLE
        } else {
            view?.statusTimestampTextView?.visibility = View.GONE
        }


        val user = viewModel.user.value

        // A null user leaves the balance titles as they were.
        when (user?.responseBalanceType) {
            User.ResponseBalanceType.Overtime -> {
                runningBalanceTitleTextView.text = getString(R.string.history_presence_running_overtime)
                dailyBalanceTitleTextView.text = getString(R.string.history_presence_daily_overtime)
            }
            User.ResponseBalanceType.Balance -> {
                runningBalanceTitleTextView.text = getString(R.string.history_presence_running_balance)
                dailyBalanceTitleTextView.text = getString(R.string.history_presence_daily_balance)
            }
            null -> Unit
        }

        // updateButtons and the privilege check run last, so they see the same status value used
        // for the texts above.
        updateButtons()

        showNoMobileClockingErrorIfNecessary()
    }

    /**
     * The first three entries of the status buttons map to the three fixed buttons, and entries
     * from index 3 on go to "more". With five entries, indices 3 and 4 go to "more", which is
     * enabled if either of them is enabled and viewModel.clockingPrivilegesFulfilled is true. With
     * two entries, button3 is null and the remaining list is empty, so both are disabled.
     */
    private fun updateButtons() {
        // Returning early keeps the state set by disableClockButtons while a clock action is still
        // running.
        if (viewModel.isClockingInProgress()) {
            return
        }

        val clockingStatus = viewModel.clockingStatus.value
        val enable = viewModel.clockingPrivilegesFulfilled


        val button1 = clockingStatus?.buttons?.getOrNull(0)
        val button2 = clockingStatus?.buttons?.getOrNull(1)
        val button3 = clockingStatus?.buttons?.getOrNull(2)

        val remainingButtons = clockingStatus?.buttons?.filterIndexed { index, _ -> index >= 3 }


        view?.clockButton1?.clockButtonData = button1
        view?.clockButton2?.clockButtonData = button2
        view?.clockButton3?.clockButtonData = button3
        view?.clockButtonMore?.clockButtonDataList = remainingButtons


        view?.clockButton1?.setEnabled(button1 != null && button1.enabled && enable)
        view?.clockButton2?.setEnabled(button2 != null && button2.enabled && enable)
        view?.clockButton3?.setEnabled(button3 != null && button3.enabled && enable)
        view?.clockButtonMore?.setEnabled(remainingButtons?.any { it.enabled } == true && enable)


    }

    private fun disableClockButtons() {
        view?.clockButton1?.setEnabled(false)
        view?.clockButton2?.setEnabled(false)
        view?.clockButton3?.setEnabled(false)
        view?.clockButtonMore?.setEnabled(false)
    }

    /**
     * Red is the default; only the missing-privilege message passes false to get dark text.
     */
    private fun setBottomErrorText(@StringRes stringRes: Int, useRedColor: Boolean = true) {
        view?.geoFenceErrorTextView?.setTextColor(ContextCompat.getColor(requireContext(), if (useRedColor) R.color.red else R.color.text_dark))
        view?.geoFenceErrorTextView?.text = getString(stringRes)
        view?.geoFenceErrorLayout?.visibility = View.VISIBLE
    }

    private fun updatePresenceStatus(presence: Presence) {
        presenceView.fadeIn(200)

        // Both balance strings must be non-blank. For example, "90" is passed as 90.0 to
        // minutesToHHMM. If either string is blank, both fields show "-".
        if (!presence.currentRunningBalanceMinutes.isNullOrBlank() && !presence.currentBalanceMinutes.isNullOrBlank()) {

            view?.dailyBalanceTextView?.text = TextFormatter.minutesToHHMM(presence.currentBalanceMinutes.toDouble())

            view?.runningBalanceTextView?.text = TextFormatter.minutesToHHMM(presence.currentRunningBalanceMinutes.toDouble())

        } else {

            view?.dailyBalanceTextView?.text = "-"

            view?.runningBalanceTextView?.text = "-"
        }
    }

    private fun navigateToHistory() {
        // History opens at the current date and time.
        requireContext().let { context ->
            startActivity(HistoryActivity.createIntent(context, DateTime.now()))
        }
    }

    /**
     * Any pending hide is cancelled and a new handler posts another hide after 2000 ms, so a
     * second action restarts the full two-second window.
     */
    private fun showClockingActionLoadingStatus(@DrawableRes image: Int, @StringRes textRes: Int) {
        view?.clockingStatusImageView?.setImageResource(image)

        view?.clockingStatusTextView?.setText(textRes)

        clockingStatusLayout.visibility = View.VISIBLE

        statusDelayHandler?.removeCallbacksAndMessages(null)

        statusDelayHandler = Handler()

        statusDelayHandler?.postDelayed({
            hideStatusLayout()
        }, 2000)
    }

    private fun hideStatusLayout() {
        statusDelayHandler?.removeCallbacksAndMessages(null)
        statusDelayHandler = null

        clockingStatusLayout.visibility = View.GONE
    }


    /**
     * Without the privilege, only the privilege message is shown, and with no status the whole
     * layout is hidden. Otherwise the checks run in this order: a missing permission first. Next,
     * no error when location is on and either there are no remote beacons or Bluetooth is on. Then
     * a message for both being off, then one for Bluetooth alone, and finally one for location.
     * Example: remote beacons present, Bluetooth off, location on: the second check fails, the
     * third fails because location is on, and the Bluetooth message shows.
     */
    private fun updateGeoFenceVisibilities() {
        if (!viewModel.hasMobileClockingPrivilege) {
            showNoMobileClockingErrorIfNecessary()
        } else {

            val clockingStatus = viewModel.clockingStatus.value

            if (clockingStatus == null) {
                view?.geoFenceLayout?.visibility = View.GONE
            } else {
                if (!viewModel.hasLocationPermission) {
                    setBottomErrorText(R.string.clocking_location_no_permission)
                } else if (
                        (!viewModel.hasRemoteBeacons || viewModel.isBluetoothEnabled())
                        &&
                        viewModel.isLocationEnabled(requireContext())
                ) {
                    view?.geoFenceErrorLayout?.visibility = View.GONE
                } else if (!viewModel.isBluetoothEnabled() && !viewModel.isLocationEnabled(requireContext())) {
                    setBottomErrorText(R.string.clocking_geo_fence_disabled)
                } else if (!viewModel.isBluetoothEnabled()) {
                    setBottomErrorText(R.string.clocking_bluetooth_disabled)
                } else {
                    setBottomErrorText(R.string.clocking_location_disabled)
                }

                view?.geoFenceLayout?.visibility = View.VISIBLE

                // The indicator stays visible whenever a clocking point has been found, even if
                // location services are off.
                if (viewModel.foundClockingPoint) {
                    view?.geoFenceIndicator?.visibility = View.VISIBLE
                } else if (viewModel.isLocationEnabled(requireContext())) {
                    view?.geoFenceIndicator?.visibility = View.VISIBLE
                } else {
                    view?.geoFenceIndicator?.visibility = View.GONE
                }
            }
        }
    }

    private fun showClockingPointSelectionMenu() {

        // This return leaves the whole method, so with zero or one detected point no menu is built
        // or shown.
        val items = viewModel.foundClockingPoints.let { points ->
            if (points.size <= 1) {
                return ///do not show selection menu if only one or none points detected
            } else {

                points.map { point ->
                    BottomSheetItem(
                            requireContext(),
                            point.name,
                            object : BottomSheetItem.OnBottomSheetListener {
                                override fun onClick() {
                                    viewModel.selectClockingPoint(point)
                                }
                            })
                }

            }
        }

        items.let {
            val title = getString(R.string.clocking_point_selection_title)

            val dialog = BottomSheetItemsDialog.newInstance(title, it)

            // The !! throws if the fragment is detached when the indicator is tapped.
            dialog.show(activity?.supportFragmentManager!!, null)
        }
    }
}
