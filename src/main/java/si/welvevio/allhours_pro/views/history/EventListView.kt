/*
 * Builds a titled card that lists the clockings or absences of one day, with an optional action
 * button at the bottom. The init block stacks a title label, a spacer and the card layout. Each
 * setClockingEvents or setAbsenceEvents call clears the card and fills it with one inflated
 * EventView per item, or with a single empty-state label when the list is empty. It then appends
 * the shared action button, whose click handler and visibility the caller sets separately.
 */
package si.welvevio.allhours_pro.views.history

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import kotlin.math.roundToInt

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.addVerticalSpacer
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.helpers.dpToPx
import si.welvevio.allhours_pro.helpers.translation
import si.welvevio.allhours_pro.models.api.ApprovalStatus
import si.welvevio.allhours_pro.models.api.UserCalculations
import si.welvevio.allhours_pro.views.common.Button

/**
 * The lazy views below are declared above the init block because Kotlin runs property initializers
 * and init blocks in textual order, so their delegates already exist when init first touches them.
 */
class EventListView : LinearLayout {
    var title: String? = null
        set(value) {
            field = value
            titleTextView.text = value
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defAttrs: Int) : super(context, attrs, defAttrs)

    private val titleTextView: TextView by lazy {
        TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            alpha = 0.6f
            textSize = 13f
        }
    }

    private val contentLayout: LinearLayout by lazy {
        LinearLayout(context).apply {
            orientation = VERTICAL
            setBackgroundResource(R.drawable.background_card)
        }
    }

    /**
     * One button instance is reused by every set call. It can be added again only because reset
     * has detached it first, since Android throws when a view that already has a parent is added.
     */
    private val actionButton: Button by lazy { Button(context) }

    private val emptyTextView: TextView by lazy {
        TextView(context).apply {
            textSize = 17f
            setTypeface(null, Typeface.ITALIC)
            setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            gravity = Gravity.CENTER
        }
    }

    // region Init

    init {
        orientation = VERTICAL
        contentLayout.gravity = Gravity.CENTER_HORIZONTAL
        contentLayout.setPadding(0, context.dpToPx(4.0), 0, context.dpToPx(4.0))

        // Add views
        addView(titleTextView)
        addVerticalSpacer(4.0)
        addView(contentLayout)
    }

    /**
     * Each call replaces the previous listener, so only the latest callback runs.
     */
    fun setOnActionClickListener(onClick: () -> Unit) {
        actionButton.setOnClickListener { onClick() }
    }

    /**
     * Visibility and enabled state both follow the same flag.
     */
    fun setActionButtonVisibility(isVisible: Boolean) {
        actionButton.isVisible = isVisible
        actionButton.isEnabled = isVisible
    }

    // endregion

    // region Setup

    fun setClockingEvents(clockings: List<UserCalculations.DailyCalculation.Clocking>, emptyText: String) {
        // Clearing first also detaches the shared empty label and action button from the previous
        // call.
        reset()
        if (clockings.isNotEmpty()) {
            clockings.forEach { add(it) }
        } else {
            addEmptyTextView(emptyText)
        }
        // Added last, so the button always sits below the events or the empty text.
        addActionButton(context.getString(R.string.history_add_clocking_button))
    }

    fun setAbsenceEvents(absences: List<UserCalculations.DailyCalculation.Absence>, emptyText: String) {
        reset()
        if (absences.isNotEmpty()) {
            absences.forEach { add(it) }
        } else {
            addEmptyTextView(emptyText)
        }
        addActionButton(context.getString(R.string.history_add_absence_button))
    }

    private fun reset() {
        contentLayout.removeAllViews()
    }

    private fun add(clocking: UserCalculations.DailyCalculation.Clocking) {
        addEventView {
            // Inside this block, title and description resolve to the EventView properties,
            // because the lambda receiver is the innermost scope and shadows this list's own
            // title.
            title = clocking.timeStamp.getTimeString()
            description = clocking.clockingDefinitionName.translation(clocking.clockingDefinitionId)
        }
    }

    private fun add(absence: UserCalculations.DailyCalculation.Absence) {
        addEventView {
            // The status title is appended in parentheses only for Pending absences, and the !!
            // relies on that equality check. For example, a pending absence would read "Name
            // (Pending title)".
            description = absence.getNameLocalized() + (if (absence.getStatus() == ApprovalStatus.Pending) " (${context.getString(absence.getStatus()!!.title)})" else "")
            // A partial absence shows its start and end times on two lines. Every other absence
            // gets an empty string, which still counts as non-null, so the title view is shown but
            // blank.
            title = if (absence.isPartialAbsence == true) "${absence.partialTimeFrom?.getTimeString()}\n${absence.partialTimeTo?.getTimeString()}" else ""
        }
    }

    // endregion

    // region Views

    private fun addEventView(setup: EventView.() -> Unit) {
        val view = EventView(context)
        // The view is attached before setup runs, so the setters act on a child that is already in
        // the card.
        contentLayout.addView(view)
        view.setup()
    }

    private fun addActionButton(text: String) {
        actionButton.text = text
        actionButton.imageResource = R.drawable.ic_add
        actionButton.type = Button.Type.Secondary
        contentLayout.addView(actionButton)
        // These params are the LinearLayout.LayoutParams that addView generated, so the cast
        // depends on addView having run first. Reassigning them requests a new layout with the
        // dimen sizes rounded to whole pixels.
        actionButton.layoutParams = (actionButton.layoutParams as LinearLayout.LayoutParams).apply {
            height = resources.getDimension(R.dimen.button_standard_height).roundToInt()
            width = resources.getDimension(R.dimen.button_standard_width).roundToInt()
            topMargin = context.dpToPx(8.0)
            bottomMargin = context.dpToPx(8.0)
        }
    }

    private fun addEmptyTextView(text: String) {
        emptyTextView.text = text
        contentLayout.addView(emptyTextView)
        // This is the same pattern as the button: the params only exist after addView, and the 8
        // dp margins separate the label from the card edges and the button.
        emptyTextView.layoutParams = (emptyTextView.layoutParams as LinearLayout.LayoutParams).apply {
            bottomMargin = context.dpToPx(8.0)
            topMargin = context.dpToPx(8.0)
        }
    }

    // endregion

    // region EventView

    inner class EventView : FrameLayout {
        var title: String? = null
            set(value) {
                field = value
                titleTextView.text = value
                titleTextView.isVisible = value != null
            }
        var description: String? = null
            set(value) {
                field = value
                descriptionTextView.text = value
                descriptionTextView.isVisible = value != null
            }

        /**
         * These getters call findViewById on every access instead of caching the views.
         */
        private val titleTextView: TextView
            get() = findViewById(R.id.titleTextView)
        private val descriptionTextView: TextView
            get() = findViewById(R.id.descriptionTextView)

        constructor(context: Context) : super(context, null, 0)

        init {
            LayoutInflater.from(context).inflate(R.layout.view_event, this, true)
            // Both texts start hidden and appear only once a non-null value is assigned.
            titleTextView.isVisible = false
            descriptionTextView.isVisible = false
        }
    }

    // endregion
}
