/*
 * Binds one day row of the timeline list. The date setter fills in the day number and weekday and
 * colours the row. One of three setData overloads fills the row's frame with a newly made
 * BalanceView, ExceptionView or ScheduleView, and each one clears the frame first, so a recycled
 * holder never keeps a view from its previous binding. A tap on the row passes the holder's
 * current date to the onClick callback.
 */
package si.welvevio.allhours_pro.views.timelines

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.format.DateTimeFormat
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.isAfterToday
import si.welvevio.allhours_pro.extensions.isToday
import si.welvevio.allhours_pro.models.api.CalculationResult
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.models.api.UserCalculations

class TimelineRowViewHolder(itemView: View, private val onClick: (date: DateTime?) -> Unit): RecyclerView.ViewHolder(itemView) {

    init {
        // The listener reads date when tapped, not when it is set up, so it reports the latest
        // bound date, or null if no setData has run yet.
        itemView.findViewById<ConstraintLayout>(R.id.rootLayout).setOnClickListener {
            onClick.invoke(date)
        }
    }

    /**
     * Assigning a date redraws the date parts at once, and each setData assigns it before anything
     * else.
     */
    private var date: DateTime? = null
        set(value) {
            field = value
            renderDate(value)
        }


    fun setData(date: DateTime, showBalances: Boolean, responseBalanceType: User.ResponseBalanceType, runningValue: Double?, dailyValue: Double?) {
        this.date = date

        val context = itemView.context
        val balanceView = BalanceView(context)
        itemView.findViewById<FrameLayout>(R.id.frameLayout).removeAllViews()

        // Dates after today leave the frame empty, so future rows show no balance.
        if (!date.isAfterToday) {
            itemView.findViewById<FrameLayout>(R.id.frameLayout).addView(balanceView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }
        // Today's row never shows balances, whatever showBalances says.
        balanceView.setData(
            showBalances = if (date.isToday) false else showBalances,
            responseBalanceType = responseBalanceType,
            runningValue = runningValue,
            dailyValue = dailyValue
        )
    }

    fun setData(date: DateTime, exceptions: List<CalculationResult>?) {
        this.date = date

        val context = itemView.context
        val exceptionView = ExceptionView(context)
        itemView.findViewById<FrameLayout>(R.id.frameLayout).removeAllViews()

        // As with balances, future dates get no exception view.
        if (!date.isAfterToday) {
            itemView.findViewById<FrameLayout>(R.id.frameLayout).addView(exceptionView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }
        exceptionView.setData(exceptions)
    }

    fun setData(date: DateTime, timePolicy: UserCalculations.DailyCalculation.TimePolicy?, absences: List<UserCalculations.DailyCalculation.Absence>?) {
        this.date = date

        val context = itemView.context
        val scheduleView = ScheduleView(context)
        // Unlike the other overloads, this one shows the schedule for every date, future ones
        // included.
        itemView.findViewById<FrameLayout>(R.id.frameLayout).removeAllViews()
        itemView.findViewById<FrameLayout>(R.id.frameLayout).addView(scheduleView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        scheduleView.setData(timePolicy, absences)
    }

    fun showDivider(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        itemView.findViewById<View>(R.id.divider).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun renderDate(date: DateTime?) {
        // A null date leaves whatever text and colours the row had before.
        date ?: return

        itemView.findViewById<TextView>(R.id.dayTextView).text = date.dayOfMonth.toString()
        itemView.findViewById<TextView>(R.id.weekdayTextView).text = DateTimeFormat.forPattern("EEEE").print(date)

        // Both branches set a colour, so a recycled row does not keep the red of an earlier
        // Sunday. The same holds for the today highlight below.
        val textColor = if (date.dayOfWeek().get() == DateTimeConstants.SUNDAY) {
            ContextCompat.getColor(itemView.context, R.color.red)
        } else {
            ContextCompat.getColor(itemView.context, R.color.text_dark)
        }
        itemView.findViewById<TextView>(R.id.dayTextView).setTextColor(textColor)
        itemView.findViewById<TextView>(R.id.weekdayTextView).setTextColor(textColor)

        val bgColor = if (date.isToday) {
            ContextCompat.getColor(itemView.context, R.color.row_highlighted)
        } else {
            ContextCompat.getColor(itemView.context, R.color.white)
        }
        itemView.findViewById<ConstraintLayout>(R.id.rootLayout).setBackgroundColor(bgColor)
    }
}
