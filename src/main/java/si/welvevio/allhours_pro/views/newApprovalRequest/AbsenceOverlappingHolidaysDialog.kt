/*
 * Shows a dialog telling the user that a requested absence period overlaps holidays, and lets them
 * choose to override or skip. onCreate inflates the layout, widens the window, and wires the two
 * buttons to callbacks that the caller sets. It then fills the message with the period's start and
 * end dates and adds one bullet line for each holiday. Clicking a button does not close the dialog
 * here, so that is left to the callbacks.
 */
package si.welvevio.allhours_pro.views.newApprovalRequest

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.dialog_absence_overlapping_holidays.*

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getShortMonthNameDateString
import si.welvevio.allhours_pro.helpers.dpToPx
import si.welvevio.allhours_pro.models.api.AbsencePeriodAvailability

class AbsenceOverlappingHolidaysDialog(context: Context, private val absenceAvailability: AbsencePeriodAvailability) : Dialog(context, R.style.alert_dialog) {
    /**
     * These are set by the caller and run from the button listeners; while one is null, its button
     * does nothing.
     */
    var onOverrideClick: (() -> Unit)? = null
    var onSkipClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_absence_overlapping_holidays)
        initUi()
        initExplanations()
    }

    private fun initUi() {
        val layoutParams = WindowManager.LayoutParams()
        // Copying the current attributes first means only the width changes, which makes the
        // dialog span the screen's width.
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams

        overrideButton.setOnClickListener { onOverrideClick?.invoke() }
        skipButton.setOnClickListener { onSkipClick?.invoke() }
    }

    private fun initExplanations() {
        messageTextView.text = context.getString(
            R.string.absence_period_unavailable_explanation,
            absenceAvailability.periodFrom.getShortMonthNameDateString(),
            absenceAvailability.periodTo.getShortMonthNameDateString()
        )
        // Each holiday becomes a line such as "• name, date", added below the message in list
        // order.
        absenceAvailability.holidaysList.forEach {
            addExplanationView("\u2022 ${it.absenceDefinitionName}, ${it.timestamp.getShortMonthNameDateString()}")
        }
    }

    private fun addExplanationView(text: String) {
        val textView = TextView(context)
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_dark))
        textView.text = text
        contentLayout.addView(textView)
        // addView gives the TextView default layout params from contentLayout, so the params exist
        // only after adding; the cast requires contentLayout to be a LinearLayout.
        val params = textView.layoutParams as LinearLayout.LayoutParams
        params.topMargin = context.dpToPx(if (contentLayout.childCount > 0) 8.0 else 0.0)
        textView.layoutParams = params
    }
}
