/*
 * Shows one row of recent activity. It holds either a clocking's time and localized name or, with
 * the time hidden, a plain message. The layout is inflated into this view once, at construction.
 */
package si.welvevio.allhours_pro.views.missingEvent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.view_recent_event.view.*
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.models.api.UserCalculations

class RecentEventView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(
            R.layout.view_recent_event,
            this,
            true
        )
    }

    /**
     * Makes the time visible again, since an earlier setMessage may have hidden it.
     */
    fun setData(event: UserCalculations.DailyCalculation.Clocking) {
        timeTextView.visibility = View.VISIBLE
        timeTextView.text = event.timeStamp.getTimeString()
        eventNameTextView.text = event.getNameLocalized()
    }

    /**
     * Hides the time and puts the message in the name field after five leading spaces.
     */
    fun setMessage(message: String?) {
        timeTextView.visibility = View.GONE
        eventNameTextView.text = "     $message"
    }
}
