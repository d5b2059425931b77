/*
 * A collapsible card that shows one day of a user's time calculations: running and daily balance
 * in the header, a four-cell summary table, a time policy schedule, and sorted lists of exceptions
 * and accruals. Assigning `calculations` or `presence` pushes fresh values into the child views,
 * while `setup` supplies the balance type, whether values may be shown, and the collapse callback.
 * A non-null presence takes over the header balances from the calculation summary. Each collapse
 * toggle recomputes section visibility and reports the new state, and a layout listener keeps each
 * summary table row as tall as its taller cell.
 */
package si.welvevio.allhours_pro.views.history

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.TextFormatter
import si.welvevio.allhours_pro.helpers.dpToPx
import si.welvevio.allhours_pro.models.api.CalculationResult
import si.welvevio.allhours_pro.models.api.Presence
import si.welvevio.allhours_pro.models.api.User.ResponseBalanceType
import si.welvevio.allhours_pro.models.api.UserCalculations
import si.welvevio.allhours_pro.views.timelines.ScheduleView

class UserCalculationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until `setup`; while null, `updateUi` leaves the balance titles as the layout
     * defines them.
     */
    private var balanceType: ResponseBalanceType? = null

    /**
     * A null assignment changes nothing on screen, so the previous day's values remain visible.
     */
    var calculations: UserCalculations.DailyCalculation? = null
        set(value) {
            field = value
            calculationsUpdated()
        }

    /**
     * Null until `setup`, so the collapse performed in `init` is never reported to a caller.
     */
    private var onStateChange: ((isCollapsed: Boolean) -> Unit)? = null

    /**
     * Only the header balances depend on presence; the table and lists come from `calculations`
     * alone.
     */
    var presence: Presence? = null
        set(value) {
            field = value
            presenceUpdated()
        }

    var isCollapsed: Boolean = true
        /**
         * The setter invokes the callback on every assignment, even when the value does not
         * change.
         */
        private set(value) {
            field = value
            onStateChange?.invoke(value)
        }

    /**
     * When false, every balance and summary value is shown as "-", and the flag is passed on to
     * each result row.
     */
    private var showBalances: Boolean = true

    init {
        // The layout must be inflated into this view before any `findViewById` below can find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_user_calculations, this, true)

        initCountersLayoutListener()

        // At this point `balanceType` is null and `showBalances` is true, so this call changes no
        // text; it takes effect only when `setup` calls it again.
        updateUi()
        updateCollapsedState(true)

        // Tapping this container is the only built-in trigger for collapsing and expanding;
        // `toggleState` is also public.
        findViewById<FrameLayout>(R.id.ctaImageView).setOnClickListener { toggleState() }
    }

    /**
     * Already rendered table cells and result rows are not redrawn here. Call this before
     * assigning `calculations` so that `showBalances` applies to them.
     */
    fun setup(
        balanceType: ResponseBalanceType,
        showBalances: Boolean,
        onStateChange: (isCollapsed: Boolean) -> Unit,
    ) {
        this.onStateChange = onStateChange
        this.balanceType = balanceType
        this.showBalances = showBalances
        updateUi()
    }

    private fun updateUi() {
        when (balanceType) {
            ResponseBalanceType.Balance -> {
                findViewById<TextView>(R.id.runningBalanceTitleTextView).text =
                    context.getString(R.string.history_presence_running_balance)
                findViewById<TextView>(R.id.dailyBalanceTitleTextView).text =
                    context.getString(R.string.history_presence_daily_balance)
            }

            ResponseBalanceType.Overtime -> {
                findViewById<TextView>(R.id.runningBalanceTitleTextView).text =
                    context.getString(R.string.history_presence_running_overtime)
                findViewById<TextView>(R.id.dailyBalanceTitleTextView).text =
                    context.getString(R.string.history_presence_daily_overtime)
            }

            null -> {}
        }

        // Balances are only masked here. When they are shown, their values are written by
        // `updateHeaderTexts`, not restored by this method.
        if (!showBalances) {
            findViewById<TextView>(R.id.runningBalanceTextView).text = "-"
            findViewById<TextView>(R.id.dailyBalanceTextView).text = "-"
        }
    }

    private fun presenceUpdated() {
        updateHeaderTexts()
    }

    private fun calculationsUpdated() {
        // Each section refresh reads the new value; `updateHeaderTexts` also checks `presence`
        // first.
        calculations?.let {
            updateHeaderTexts()
            updateCalculationResultSummary(it.calculationResultSummary)
            updateTimePolicy(it.timePolicy)
            setViolations(it.exceptions)
            setAccruals(it.accruals)
        }
    }

    // Expandable state layout

    private fun updateCollapsedState(collapsed: Boolean) {
        // Assigning through the setter notifies `onStateChange` before the views below are
        // updated.
        isCollapsed = collapsed

        findViewById<ImageView>(R.id.toggleStateImageView).setImageResource(
            when (collapsed) {
                true -> R.drawable.ic_keyboard_arrow_down
                false -> R.drawable.ic_keyboard_arrow_up
            }
        )

        findViewById<View>(R.id.headerDivider).isVisible = !collapsed
        findViewById<View>(R.id.countersLayout).isVisible = !collapsed
        // The time policy section needs a policy name as well as the expanded state.
        findViewById<View>(R.id.timePolicyLayout).isVisible = !collapsed && calculations?.timePolicy?.name != null
        // These sections appear only when expanded and when they have content, so an empty one
        // never shows bare.
        findViewById<View>(R.id.violationsLayout).isVisible = !collapsed && !calculations?.exceptions.isNullOrEmpty()
        findViewById<View>(R.id.calculationsLayout).isVisible = !collapsed && !calculations?.accruals.isNullOrEmpty()
    }

    fun toggleState() {
        updateCollapsedState(!isCollapsed)
    }

    // Update Balances

    private fun updateHeaderTexts() {
        presence.let {
            // A presence wins even when its minute string is null or unparsable. For example,
            // presence "90" gives 90.0, but presence null-minutes gives "-" and does not fall back
            // to the summary.
            val currentRunningBalance = when (it) {
                null -> calculations?.calculationResultSummary?.runningBalanceValue?.toDouble()
                else -> it.currentRunningBalanceMinutes?.toDoubleOrNull()
            }
            updateRunningBalance(currentRunningBalance)
            val currentBalance = when (it) {
                null -> calculations?.calculationResultSummary?.dailyBalanceValue?.toDouble()
                else -> it.currentBalanceMinutes?.toDoubleOrNull()
            }
            updateDailybalance(currentBalance)
        }
    }

    private fun updateRunningBalance(value: Double?) {
        // Show running balance.
        if (showBalances) {
            // When `showBalances` is false this method writes nothing, so the "-" set by
            // `updateUi` stays.
            if (value != null) {
                findViewById<TextView>(R.id.runningBalanceTextView).text = TextFormatter.minutesToHHMM(value)
            } else {
                findViewById<TextView>(R.id.runningBalanceTextView).text = "-"
            }
        }
    }

    private fun updateDailybalance(value: Double?) {
        // Show daily balance.
        if (showBalances) {
            if (value != null) {
                findViewById<TextView>(R.id.dailyBalanceTextView).text = TextFormatter.minutesToHHMM(value)
            } else {
                findViewById<TextView>(R.id.dailyBalanceTextView).text = "-"
            }
        }
    }

    // Calculation views

    private fun updateCalculationResultSummary(summary: UserCalculations.DailyCalculation.CalculationResultSummary) {
        // The four cells fill a 2x2 table whose row heights are equalised by
        // `initCountersLayoutListener`.
        findViewById<UserCalculationTableEntryView>(R.id.paidTimeCalculationView).setData(
            backgroundColor = R.color.blue,
            value = if (showBalances) TextFormatter.minutesToHHMM(summary.paidPresenceValue) else "-",
            text = context.getString(R.string.history_paid_time),
        )
        findViewById<UserCalculationTableEntryView>(R.id.missingCalculationView).setData(
            backgroundColor = R.color.purple,
            value = if (showBalances) TextFormatter.minutesToHHMM(summary.missingPresenceValue) else "-",
            text = context.getString(R.string.history_missing),
        )
        findViewById<UserCalculationTableEntryView>(R.id.paidAbsenceCalculationView).setData(
            backgroundColor = R.color.green,
            value = if (showBalances) TextFormatter.minutesToHHMM(summary.paidAbsenceValue) else "-",
            text = context.getString(R.string.history_paid_absence),
        )
        findViewById<UserCalculationTableEntryView>(R.id.unpaidTimeCalculationView).setData(
            backgroundColor = R.color.yellow,
            value = if (showBalances) TextFormatter.minutesToHHMM(summary.unpaidPresenceValue) else "-",
            text = context.getString(R.string.history_unpaid_time),
        )
    }

    private fun updateTimePolicy(timePolicy: UserCalculations.DailyCalculation.TimePolicy?) {
        // This is refreshed even when the section is hidden, so expanding later shows current
        // data.
        findViewById<ScheduleView>(R.id.timePolicyView).setData(timePolicy, null)
        // Visibility is set here too because `updateCollapsedState` only runs on toggles, not when
        // new calculations arrive.
        findViewById<View>(R.id.timePolicyLayout).isVisible = timePolicy?.name != null && !isCollapsed
    }

    private fun setViolations(violations: List<CalculationResult>?) {
        findViewById<View>(R.id.violationsLayout).isVisible = !violations.isNullOrEmpty() && !isCollapsed
        // Removes every child after index 0, so the first child stays and repeated updates do not
        // pile up rows. The layout must hold at least that first child.
        findViewById<LinearLayout>(R.id.violationsLayout).removeViews(1, findViewById<LinearLayout>(R.id.violationsLayout).childCount - 1)

        // Rows are added in ascending `nameLocalized` order; a null list adds nothing after the
        // clearing above.
        violations?.sortedBy { it.nameLocalized }?.forEach {
            addCalculationView(findViewById<LinearLayout>(R.id.violationsLayout)).setData(it, showBalances)
        }
    }

    /**
     * The parameter shadows the `calculations` property; inside this method the name refers to the
     * accrual list.
     */
    private fun setAccruals(calculations: List<CalculationResult>?) {
        findViewById<View>(R.id.calculationsLayout).isVisible = !calculations.isNullOrEmpty() && !isCollapsed
        findViewById<LinearLayout>(R.id.calculationsLayout).removeViews(1, findViewById<LinearLayout>(R.id.calculationsLayout).childCount - 1)

        calculations?.sortedBy { it.nameLocalized }?.forEach {
            addCalculationView(findViewById<LinearLayout>(R.id.calculationsLayout)).setData(it, showBalances)
        }
    }

    /**
     * Each row is attached before its parameters are read, because `addView` is what gives it
     * `LinearLayout.LayoutParams` to cast.
     */
    private fun addCalculationView(parentLayout: LinearLayout): CalculationResultView {
        val view = CalculationResultView(context)
        parentLayout.addView(view)

        val params = view.layoutParams as LinearLayout.LayoutParams
        // A left margin of 8 + 4 = 12 dp, converted to pixels for this context, indents every
        // result row.
        params.setMargins(context.dpToPx(8.0 + 4.0), 0, 0, 0)
        view.layoutParams = params

        return view
    }

    // Height updates

    private fun initCountersLayoutListener() {
        // This runs after every layout pass of `countersLayout`, including the passes triggered by
        // the height changes below.
        findViewById<LinearLayout>(R.id.countersLayout).addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val paidTimeCalculationViewHeight = findViewById<UserCalculationTableEntryView>(R.id.paidTimeCalculationView).height
            val missingCalculationViewHeight = findViewById<UserCalculationTableEntryView>(R.id.missingCalculationView).height
            // For example, cell heights of 48 px and 60 px make the top row 60 px tall, so both
            // cells line up.
            val topRowMaxHeight = maxOf(paidTimeCalculationViewHeight, missingCalculationViewHeight)
            val paidAbsenceCalculationViewHeight = findViewById<UserCalculationTableEntryView>(R.id.paidAbsenceCalculationView).height
            val unpaidTimeCalculationViewHeight = findViewById<UserCalculationTableEntryView>(R.id.unpaidTimeCalculationView).height
            // The bottom row follows the same rule independently, so its height can differ from
            // the top row.
            val bottomRowMaxHeight = maxOf(paidAbsenceCalculationViewHeight, unpaidTimeCalculationViewHeight)

            // Reassigning layoutParams is needed for the new height to be applied. It requests
            // another layout, so it is done only when a height changes; otherwise every layout
            // would request the next one without end.
            if (findViewById<LinearLayout>(R.id.calculationsTableTopRowLayout).layoutParams.height != topRowMaxHeight)
            findViewById<LinearLayout>(R.id.calculationsTableTopRowLayout).layoutParams = findViewById<LinearLayout>(R.id.calculationsTableTopRowLayout).layoutParams.apply { height = topRowMaxHeight }
            if (findViewById<LinearLayout>(R.id.calculationsTableBottomRowLayout).layoutParams.height != bottomRowMaxHeight)
            findViewById<LinearLayout>(R.id.calculationsTableBottomRowLayout).layoutParams = findViewById<LinearLayout>(R.id.calculationsTableBottomRowLayout).layoutParams.apply { height = bottomRowMaxHeight }
        }
    }
}
