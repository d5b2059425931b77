/*
 * Builds and submits an absence request for the signed-in user. onCreate seeds fromDate and toDate
 * from the intent's date, sets up the toolbar and pickers, then loads absence definitions, which
 * fill the type group and reveal the form. The date and time pickers edit fromDate and toDate, and
 * each pushes the other end along so that from does not pass to. The add button first checks the
 * period's availability. That check shows an error, asks about overlapping holidays, or goes
 * straight to addAbsenceRequest, and success finishes with RESULT_OK; the dialog field holds the
 * one loading or error dialog that is swapped through setDialog.
 */
package si.welvevio.allhours_pro.views.newApprovalRequest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.switchmaterial.SwitchMaterial

import org.joda.time.DateTime

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getDateString
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.extensions.withTime
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.models.api.AbsenceDefinition
import si.welvevio.allhours_pro.models.api.AbsencePeriodAvailability
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.AbsenceClient
import si.welvevio.allhours_pro.network.interfaces.AbsenceDefinitionListResponseHandler
import si.welvevio.allhours_pro.network.interfaces.AbsencePeriodAvailabilityResponseHandler
import si.welvevio.allhours_pro.network.interfaces.EmptyResponseHandler
import si.welvevio.allhours_pro.views.common.AlertDialog
import si.welvevio.allhours_pro.views.common.Button
import si.welvevio.allhours_pro.views.common.TimePickerDialogFragment
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.common.bottomSheet.BottomSheetItem
import si.welvevio.allhours_pro.views.common.bottomSheet.BottomSheetItemsDialog
import si.welvevio.allhours_pro.views.common.typeGroup.CheckViewGroup

class NewAbsenceRequestActivity : AppCompatActivity() {

    companion object {
        private const val ARG_DATE = "argDate"

        /**
         * The date travels as a Serializable extra; initDates reads it back with
         * getSerializableExtra and falls back to the current time if it is missing or not a
         * DateTime.
         */
        fun getIntent(context: Context, date: DateTime) : Intent {
            val intent = Intent(context, NewAbsenceRequestActivity::class.java)
            intent.putExtra(ARG_DATE, date)
            return intent
        }
    }

    /**
     * Read once when the activity is constructed and used only to decide whether admin-only
     * absence definitions are listed.
     */
    private val user: User? = LoginManager.getCurrentUser()
    /**
     * Declaration order matters: the first value is the initial selection and the bottom sheet
     * lists the options in this order.
     */
    private val periodOptions = AbsencePeriodOptionType.values()
    private var selectedPeriodOption: AbsencePeriodOptionType? = null
    /**
     * Set only by updateSelectedType; it drives the visibility of the partial-absence layout and
     * the time pickers.
     */
    private var selectedAbsenceDefinition: AbsenceDefinition? = null
    /**
     * Keeps the unfiltered list from the latest response, so a checked id can be resolved back to
     * its definition.
     */
    private var absenceDefinitions: List<AbsenceDefinition>? = null
    private val absenceClient by lazy { AbsenceClient() }
    /**
     * The single loading or error dialog the activity tracks; replace it through setDialog so the
     * old one is dismissed first.
     */
    private var dialog: AlertDialog? = null
    /**
     * The setter stores the value first and then refreshes both text views from it, so every
     * assignment, including those from the pickers, updates the screen at once and needs the
     * layout to be set.
     */
    var fromDate: DateTime? = null
        private set(value) {
            field = value
            findViewById<TextView>(R.id.fromDateTextView).setText(fromDate?.getDateString())
            findViewById<TextView>(R.id.startTimeTextView).setText(fromDate?.getTimeString())
        }
    var toDate: DateTime? = null
        private set(value) {
            field = value
            findViewById<TextView>(R.id.toDateTextView).setText(toDate?.getDateString())
            findViewById<TextView>(R.id.endTimeTextView).setText(toDate?.getTimeString())

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_absence_request)

        // initUi puts the screen into its loading state and hides the content, so fetching
        // definitions after it lets showAbsenceDefinitions reveal the form instead of being
        // overridden.
        initDates()
        initUi()
        getAbsenceDefinitionTypes()
    }

    private fun setSelectedPeriodOption(value: AbsencePeriodOptionType?) {
        // A null keeps the previous selection and label unchanged.
        if (value == null) return
        selectedPeriodOption = value
        findViewById<TextView>(R.id.periodOptionsTextView).setText(getString(value.titleRes))
    }

    private fun setDialog(value: AlertDialog?) {
        // Dismissing before replacing keeps at most one tracked dialog on screen; passing null
        // just closes the current one.
        dialog?.dismiss()
        dialog = value
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still attached to a destroyed activity would leak its window, so the tracked
        // one is closed here.
        dialog?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in initUi simply closes the screen without setting a result.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initDates() {
        val serializableDate = this.intent.getSerializableExtra(ARG_DATE)
        // The safe cast yields null for a missing or foreign extra, and both ends then fall back
        // to today; both ends start on the same day, with the hours passed to withTime, 8 and 12.
        val startDate = serializableDate as? DateTime
        fromDate = startDate ?: DateTime()
        fromDate = fromDate?.withTime(8)
        toDate = startDate ?: DateTime()
        toDate = toDate?.withTime(12)
    }

    private fun initUi() {
        findViewById<MaterialToolbar>(R.id.toolbar).setTitleCentered(true)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Loading state with hidden content until showAbsenceDefinitions reverses both; retry
        // simply reruns the fetch.
        findViewById<UIStateView>(R.id.stateView).showLoadingState()
        findViewById<UIStateView>(R.id.stateView).setOnRetry {
            this.getAbsenceDefinitionTypes()
        }
        findViewById<ScrollView>(R.id.contentView).visibility = View.GONE
        // Preselecting the first option means the !! on selectedPeriodOption in the request calls
        // has a value.
        setSelectedPeriodOption(periodOptions.first())
        findViewById<ConstraintLayout>(R.id.partialAbsenceLayout).visibility = View.GONE
        updateTimePickersVisibility()
        findViewById<ConstraintLayout>(R.id.fromDateLayout).setOnClickListener {
            // Only year, month and day are copied from the picked date, so the time of day is
            // kept. For example, from 10 May 08:00 and to 10 May 12:00, then picking 12 May for
            // from, makes from after to, so to moves to 12 May and keeps 12:00.
            showDatePicker(fromDate ?: DateTime.now()) { date ->
                this.fromDate = this.fromDate?.year()?.setCopy(date.year)
                        ?.monthOfYear()?.setCopy(date.monthOfYear)
                        ?.dayOfMonth()?.setCopy(date.dayOfMonth)
                if (fromDate!!.isAfter(toDate)) {
                    toDate = fromDate?.withTime(toDate?.toLocalTime())
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.toDateLayout).setOnClickListener {
            // Mirror of the start date: moving to before from pulls from onto the new to date,
            // keeping from's own time of day.
            showDatePicker(toDate ?: DateTime.now()) { date ->
                this.toDate = toDate?.year()?.setCopy(date.year)
                        ?.monthOfYear()?.setCopy(date.monthOfYear)
                        ?.dayOfMonth()?.setCopy(date.dayOfMonth)
                if (toDate!!.isBefore(fromDate)) {
                    fromDate = toDate?.withTime(fromDate?.toLocalTime())
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.startTimeLayout).setOnClickListener {
            // Only times of day are compared, not dates. A start of 14:00 against an end of 12:00
            // sets the end's time to 14:00 on the end's own date.
            showTimePicker { hourOfDay, minute ->
                fromDate = fromDate!!.withTime(hourOfDay, minute)
                if (fromDate!!.toLocalTime().isAfter(toDate!!.toLocalTime())) {
                    toDate = toDate!!.withTime(fromDate!!.toLocalTime())
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.endTimeLayout).setOnClickListener {
            // Mirror of the start time: an end earlier in the day than the start drags the start's
            // time down to match.
            showTimePicker { hourOfDay, minute ->
                toDate = toDate?.withTime(hourOfDay, minute)
                if (toDate!!.toLocalTime().isBefore(fromDate!!.toLocalTime())) {
                    fromDate = fromDate!!.withTime(toDate!!.toLocalTime())
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.periodOptionsLayout).setOnClickListener {
            showPeriodOptionsMenu()
        }
        // Submission never starts here directly; it always passes through the availability check,
        // or later through the holidays dialog.
        findViewById<Button>(R.id.addButton).setOnClickListener {
            checkAbsencePeriodAvailability()
        }
        // Only the first checked id is used to pick the current absence definition.
        findViewById<CheckViewGroup>(R.id.typeGroupView).setOnCheckChange { checkedIds ->
            updateSelectedType(checkedIds.first())
        }
        // Both arguments are ignored; visibility is recomputed from the switch and the selected
        // definition as they are now.
        findViewById<SwitchMaterial>(R.id.allDayAbsenceSwitch).setOnCheckedChangeListener { _, _ ->
            updateTimePickersVisibility()
        }
    }

    private fun getAbsenceDefinitionTypes() {
        // Both the cached and the network result render through showAbsenceDefinitions, so the
        // list may be built twice; each build replaces the previous one.
        absenceClient.getAbsenceDefinitions(object : AbsenceDefinitionListResponseHandler {
            override fun onReadFromCache(definitions: List<AbsenceDefinition>) {
                showAbsenceDefinitions(definitions)
            }

            override fun onAbsenceDefinitionListReceived(definitions: List<AbsenceDefinition>) {
                showAbsenceDefinitions(definitions)
            }

            override fun onFailure(error: Error) {
                val groupView = findViewById<CheckViewGroup>(R.id.typeGroupView)
                // The error state replaces the form only when no types are shown yet, so a network
                // failure after a cache hit leaves the cached list usable.
                if (groupView == null || groupView.childCount <= 0) {
                    findViewById<UIStateView>(R.id.stateView)?.showErrorState(error)
                    findViewById<ScrollView>(R.id.contentView)?.visibility = View.GONE
                }
            }
        })
    }

    private fun checkAbsencePeriodAvailability() {
        // This loading dialog stays up until the outcome replaces it, either through setDialog or
        // through showOverlappingHolidaysDialog closing it.
        setDialog(Dialogs.showLoadingDialog(this, getString(R.string.absence_new_loading)))
        absenceClient.checkAbsencePeriodAvailability(
            selectedPeriodOption!!,
            fromDate!!,
            toDate!!,
            object : AbsencePeriodAvailabilityResponseHandler {
                override fun onAbsencePeriodAvailabilityReceived(absenceAvailability: AbsencePeriodAvailability?) {
                    // An unavailable period wins over holidays. Holidays in an available period
                    // make the user choose, and otherwise the request is sent with
                    // overrideHolidays left null.
                    val holidayCount = absenceAvailability!!.holidaysList.count()
                    if (!absenceAvailability.isPeriodAvailable) {
                        setDialog(Dialogs.showErrorDialog(
                            this@NewAbsenceRequestActivity,
                            getString(R.string.absence_overlapping_error)
                        ))
                    } else if (holidayCount > 0) {
                        showOverlappingHolidaysDialog(absenceAvailability)
                    } else {
                        addAbsenceRequest()
                    }
                }

                override fun onFailure(error: Error) {
                    setDialog(Dialogs.showErrorDialog(this@NewAbsenceRequestActivity, error.message))
                }
            })
    }

    /**
     * overrideHolidays is null on the direct path, false from the dialog's skip button and true
     * from its override button, and it is passed to the client unchanged.
     */
    private fun addAbsenceRequest(overrideHolidays: Boolean? = null) {
        // With no type on screen there is nothing to send, and the error replaces the loading dialog.
        val type = findViewById<CheckViewGroup>(R.id.typeGroupView)
            .getCheckedIds().firstOrNull() ?: return setDialog(Dialogs.showErrorDialog(this))
        // The full definition is needed to know whether the chosen type allows partial absence.
        val absenceDefinition = this.absenceDefinitions?.firstOrNull {
            it.id == type
        }
        // Partial absence is requested only when the type allows it and the all-day switch is off;
        // an unknown type gives false.
        val assumePartialAbsenceEnabled = absenceDefinition?.allowsPartialAbsence == true && 
            !findViewById<SwitchMaterial>(R.id.allDayAbsenceSwitch).isChecked
        // On the direct path the availability check's loading dialog is still showing and is
        // reused; coming from the holidays dialog it was dismissed, so a new one is shown.
        if (dialog?.isShowing != true) {
            setDialog(Dialogs.showLoadingDialog(this, getString(R.string.absence_new_loading)))
        }
        absenceClient.addAbsenceRequest(
            type,
            fromDate!!,
            toDate!!,
            assumePartialAbsenceEnabled,
            selectedPeriodOption!!,
            findViewById<EditText>(R.id.commentEditText).text.toString(),
            overrideHolidays,
            object : EmptyResponseHandler {
                override fun onSuccess() {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailure(error: Error) {
                    // The error's error text is preferred, and message is the fallback when it is
                    // null.
                    setDialog(Dialogs.showErrorDialog(
                        this@NewAbsenceRequestActivity, error.error ?: error.message))
                }
            })
    }

    private fun showOverlappingHolidaysDialog(absencePeriodAvailability: AbsencePeriodAvailability) {
        // The loading dialog is closed directly. The holidays dialog is held only locally, not in
        // dialog, and each button closes it before resubmitting.
        dialog?.dismiss()
        val absenceOverlapDialog = AbsenceOverlappingHolidaysDialog(this, absencePeriodAvailability)
        absenceOverlapDialog.onSkipClick = {
            absenceOverlapDialog.dismiss()
            addAbsenceRequest(false)
        }
        absenceOverlapDialog.onOverrideClick = {
            absenceOverlapDialog.dismiss()
            addAbsenceRequest(true)
        }
        absenceOverlapDialog.show()
    }

    private fun showAbsenceDefinitions(response: List<AbsenceDefinition>?) {
        // The unfiltered list is stored, while only the filtered entries become views;
        // removeAllViews first keeps a second callback from duplicating entries.
        absenceDefinitions = response
        findViewById<ScrollView>(R.id.contentView).visibility = View.VISIBLE
        findViewById<UIStateView>(R.id.stateView).hide()
        var isFirstCheckView = true
        findViewById<CheckViewGroup>(R.id.typeGroupView).removeAllViews()
        // Admin-only definitions appear only for a user whose privilege flag is true; with no user
        // they are hidden.
        response?.filter { !it.availableForAdminsOnly
                        || user?.showAdminAbsenceDefinitionsPrivilege == true
        }?.forEach {
            findViewById<CheckViewGroup>(R.id.typeGroupView)
                .addCheckView(it.nameLocalized, it.id, isFirstCheckView)
            // Only the first added view gets true as the third argument.
            if (isFirstCheckView)
                isFirstCheckView = false
        }
    }

    private fun showPeriodOptionsMenu() {
        val items = ArrayList<BottomSheetItem>()
        // Each item captures its own periodOption, so tapping it selects exactly that option and
        // updates the label.
        for (periodOption in this.periodOptions) {
            items.add(BottomSheetItem(this, getString(periodOption.titleRes),
                object : BottomSheetItem.OnBottomSheetListener {
                    override fun onClick() = setSelectedPeriodOption(periodOption)
                }))
        }
        BottomSheetItemsDialog.newInstance(
            getString(R.string.absence_period_options_title), items
        ).show(supportFragmentManager, null)
    }

    private fun updatePartialAbsenceSwitchVisibility() {
        // A null selected definition hides the layout, as does a type that does not allow partial
        // absence.
        findViewById<ConstraintLayout>(R.id.partialAbsenceLayout).visibility = 
            if (selectedAbsenceDefinition?.allowsPartialAbsence == true) View.VISIBLE else View.GONE
    }

    private fun updateTimePickersVisibility() {
       val allDaySwitchChecked = findViewById<SwitchMaterial>(R.id.allDayAbsenceSwitch).isChecked
       // Both conditions must hold: for a type that allows partial absence with the all-day switch
       // on, the pickers are GONE.
       val timePickersVisibility = if (!allDaySwitchChecked &&
            selectedAbsenceDefinition?.allowsPartialAbsence == true) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.startTimeLayout).visibility = timePickersVisibility
        findViewById<ConstraintLayout>(R.id.endTimeLayout).visibility = timePickersVisibility
    }

    private fun showDatePicker(selectedDate: DateTime, onResultListener: (DateTime) -> Unit) {
        Dialogs.showDatePicker(supportFragmentManager, selectedDate,
                false, false) { date ->
            onResultListener(date)
        }
    }

    /**
     * The picker is not given the current time; the chosen hour and minute are just forwarded to
     * the caller.
     */
    private fun showTimePicker(onResultListener: (hourOfDay: Int, minute: Int) -> Unit) {
        TimePickerDialogFragment { hourOfDay, minute ->
            onResultListener(hourOfDay, minute)
        }.show(supportFragmentManager, null)
    }

    private fun updateSelectedType(selectedId: String) {
        // An id missing from the stored list gives null, which hides both the partial layout and
        // the time pickers.
        this.selectedAbsenceDefinition = absenceDefinitions?.firstOrNull { it.id == selectedId }
        updatePartialAbsenceSwitchVisibility()
        updateTimePickersVisibility()
    }
}
