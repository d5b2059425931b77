/*
 * Fills a timeline detail row with a running and a daily balance figure, under titles chosen by
 * the response balance type. setData is the single entry point: it sets the titles, formats and
 * colours each value through its own helper, then hides the whole view when both values are null.
 * The two value helpers follow the same rules, so a change to one usually belongs in the other.
 */
package si.welvevio.allhours_pro.views.timelines

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.TextFormatter
import si.welvevio.allhours_pro.models.api.User

class BalanceView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttrs: Int = 0
): FrameLayout(context, attributeSet, defStyleAttrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_timeline_detail_balance, this, true)
    }

    fun setData(showBalances: Boolean, responseBalanceType: User.ResponseBalanceType, runningValue: Double?, dailyValue: Double?) {
        updateTitles(responseBalanceType)
        updateRunningValue(showBalances, runningValue)
        updateDailyValue(showBalances, dailyValue)

        // With showBalances false but a value present, the view stays visible and shows "-" in
        // both slots.
        visibility =
                if (runningValue == null && dailyValue == null) View.GONE else View.VISIBLE
    }

    private fun updateTitles(balanceType: User.ResponseBalanceType) {
        when (balanceType) {
            User.ResponseBalanceType.Balance -> {
                findViewById<TextView>(R.id.runningTitleTextView).text = context.getString(R.string.history_presence_running_balance)
                findViewById<TextView>(R.id.dailyTitleTextView).text = context.getString(R.string.history_presence_daily_balance)
            }
            User.ResponseBalanceType.Overtime -> {
                findViewById<TextView>(R.id.runningTitleTextView).text = context.getString(R.string.history_presence_running_overtime)
                findViewById<TextView>(R.id.dailyTitleTextView).text = context.getString(R.string.history_presence_daily_overtime)
            }
        }
    }

    private fun updateRunningValue(showBalances: Boolean, value: Double?) {
        findViewById<TextView>(R.id.runningValueTextView).setTextColor(
                ContextCompat.getColor(
                        context,
                        if (value ?: 0.0 >= 0.0 || !showBalances) R.color.text_dark else R.color.red
                )
        )

        // Hidden balances take precedence over a present value, so 45.0 with showBalances false
        // still shows "-".
        if (!showBalances || value == null) {
            findViewById<TextView>(R.id.runningValueTextView).text = "-"
        } else {
            findViewById<TextView>(R.id.runningValueTextView).text = TextFormatter.minutesToHHMM(value)
        }
    }

    /**
     * Same colour and dash rules as updateRunningValue, applied to the daily text view.
     */
    private fun updateDailyValue(showBalances: Boolean, value: Double?) {
        findViewById<TextView>(R.id.dailyValueTextView).setTextColor(
                ContextCompat.getColor(
                        context,
                        if (value ?: 0.0 >= 0.0 || !showBalances) R.color.text_dark else R.color.red
                )
        )

        if (!showBalances || value == null) {
            findViewById<TextView>(R.id.dailyValueTextView).text = "-"
        } else {
            findViewById<TextView>(R.id.dailyValueTextView).text = TextFormatter.minutesToHHMM(value)
        }
    }
}
