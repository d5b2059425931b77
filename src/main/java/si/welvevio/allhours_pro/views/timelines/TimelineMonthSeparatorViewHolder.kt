/*
 * Binds a month separator row in the timeline list, printing its date as a short month name and
 * four-digit year in the default locale.
 */
package si.welvevio.allhours_pro.views.timelines

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import si.welvevio.allhours_pro.R

class TimelineMonthSeparatorViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun setData(date: DateTime) {
        itemView.findViewById<TextView>(R.id.textView).text = DateTimeFormat.forPattern("MMM yyyy").print(date)
    }
}
