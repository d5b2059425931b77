/*
 * Renders the schedule slot of a timeline row in one of two styles that share a single text view.
 * An absence takes priority and is drawn on the radial background, whose drawable marks it as
 * confirmed or pending; otherwise a time policy with a name is drawn on the rectangular
 * background, optionally tinted; with neither, the view is GONE. Each render method shows its own
 * background layout and hides the other, so a recycled view never keeps both.
 */
package si.welvevio.allhours_pro.views.timelines

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.models.api.UserCalculations

class ScheduleView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttrs: Int = 0
): FrameLayout(context, attributeSet, defStyleAttrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_timeline_detail_schedule, this, true)
    }

    fun setData(timePolicy: UserCalculations.DailyCalculation.TimePolicy?, absences: List<UserCalculations.DailyCalculation.Absence>?) {
        // Only the first absence is shown; a list of two absences renders the first one alone.
        if ((absences?.size ?: 0) > 0) {
            renderAbsence(absences!!.first())
        } else if (timePolicy?.getNameAndDescription() != null) {
            renderTimePolicy(timePolicy)
        } else {
            hideSelf()
        }
    }

    private fun renderAbsence(absence: UserCalculations.DailyCalculation.Absence) {
        findViewById<FrameLayout>(R.id.rectangularBackgroundLayout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.radialBackgroundLayout).visibility = View.VISIBLE

        // Approval picks the drawable: approved absences get the confirmed background, all others
        // the pending one.
        findViewById<FrameLayout>(R.id.radialBackgroundLayout).setBackgroundResource(
            if (absence.isApproved()) R.drawable.background_timeline_detail_schedule_absence_confirmed
            else R.drawable.background_timeline_detail_schedule_absence_pending
        )
        findViewById<TextView>(R.id.textView).text = absence.getNameLocalized()
        visibility = View.VISIBLE
    }

    private fun renderTimePolicy(timePolicy: UserCalculations.DailyCalculation.TimePolicy) {
        findViewById<FrameLayout>(R.id.rectangularBackgroundLayout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.radialBackgroundLayout).visibility = View.GONE

        // The same text view the absence branch writes to now holds the policy's name and
        // description.
        findViewById<TextView>(R.id.textView).text = timePolicy.getNameAndDescription()
        visibility = View.VISIBLE

        // colorRes is passed to setTint as a colour int. When it is null, this method sets no tint
        // at all. Each background is mutated first, as views from one resource share its state.
        timePolicy.getColorRes()?.let { colorInt ->
            var drawwable = findViewById<View>(R.id.rectangularOffsetBackgroundView).background.mutate()
            DrawableCompat.setTint(DrawableCompat.wrap(drawwable), colorInt)
            findViewById<View>(R.id.rectangularOffsetBackgroundView).background = drawwable

            drawwable = findViewById<View>(R.id.rectangularBackgroundView).background.mutate()
            DrawableCompat.setTint(DrawableCompat.wrap(drawwable), colorInt)
            findViewById<View>(R.id.rectangularBackgroundView).background = drawwable
        }
    }

    private fun hideSelf() {
        visibility = View.GONE
    }
}
