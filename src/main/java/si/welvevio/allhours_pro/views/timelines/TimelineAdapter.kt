/*
 * Turns a list of daily calculations into RecyclerView rows, interleaving month separators with
 * day rows. setData sorts the days by date, inserts a separator before every first-of-month day
 * and replaces the item list, whose setter triggers a full refresh. Each position maps to a view
 * type and then to a holder, and binding uses the constructor's timeline type to pick which day
 * data the holder shows. Positions from getIndexOfTodayRow count separators, so they match adapter
 * positions.
 */
package si.welvevio.allhours_pro.views.timelines

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.joda.time.DateTime

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.isToday
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.models.api.UserCalculations

/**
 * These values tie getItemViewType to onCreateViewHolder; the casts in onBindViewHolder rely on
 * that pairing.
 */
private const val VIEW_TYPE_DATA = 0
private const val VIEW_TYPE_SEPARATOR = 1

class TimelineAdapter (
        private val type: TimelineType,
        private val showBalances: Boolean,
        private val balanceType: User.ResponseBalanceType,
        private val onClick: (row: DateTime?) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<TimelineRow> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    /**
     * An out-of-range position yields null from getOrNull and falls into the throwing branch.
     */
    override fun getItemViewType(position: Int) = when(items.getOrNull(position)) {
        is TimelineRow.Data -> VIEW_TYPE_DATA
        is TimelineRow.Separator -> VIEW_TYPE_SEPARATOR
        else -> throw Exception("Unexpected TimelineRow type in the Adapter.")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_DATA -> TimelineRowViewHolder(
                inflater.inflate(R.layout.item_timeline_row_day, parent, false),
                onClick
            )
            VIEW_TYPE_SEPARATOR -> TimelineMonthSeparatorViewHolder(
                inflater.inflate(R.layout.item_timeline_row_month, parent, false)
            )
            else -> throw Exception("Unexpected viewType in the Adapter.")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return

        if (item is TimelineRow.Data) {
            setUpTimelineRowVH(holder as TimelineRowViewHolder, item)
        } else if (item is TimelineRow.Separator) {
            setUpSeparatorVH(holder as TimelineMonthSeparatorViewHolder, item)
        }

        updateDividerVisibility(holder, position)
    }

    private fun setUpTimelineRowVH(holder: TimelineRowViewHolder, item: TimelineRow.Data) {
        // Binding throws for a day whose date is null; setData keeps such entries in the list, so
        // they reach this check.
        val date = item.dailyCalculation.dateTime ?: throw Exception("Timeline Row does not have a Date object.")
        when (type) {
            TimelineType.Schedule -> holder.setData(
                date = date,
                timePolicy = item.dailyCalculation.timePolicy,
                absences = item.dailyCalculation.absences
            )
            TimelineType.Exceptions -> holder.setData(
                    date = date,
                    exceptions = item.dailyCalculation.exceptions
            )
            TimelineType.Balances -> holder.setData(
                    date = date,
                    showBalances = showBalances,
                    responseBalanceType = balanceType,
                    runningValue = item.dailyCalculation.calculationResultSummary.runningBalanceValue?.toDouble(),
                    dailyValue = item.dailyCalculation.calculationResultSummary.dailyBalanceValue?.toDouble()
            )
        }
    }

    private fun setUpSeparatorVH(holder: TimelineMonthSeparatorViewHolder, item: TimelineRow.Separator) {
        holder.setData(item.date)
    }

    /**
     * A day row followed by a separator gets no divider. With rows Jan 31, Separator(Feb 1), Feb
     * 1, the Jan 31 row at position 0 shows none, while Feb 1 as the last row shows one because
     * position + 1 is past the end.
     */
    private fun updateDividerVisibility(holder: RecyclerView.ViewHolder, position: Int) {
        val currentItemIsDataRow = items.getOrNull(position) is TimelineRow.Data
        val nextItemIsMonthSeparator = items.getOrNull(position + 1) is TimelineRow.Separator

        if (holder is TimelineRowViewHolder) {
            holder.showDivider(currentItemIsDataRow && !nextItemIsMonthSeparator)
        }
    }

    fun setData(items: List<UserCalculations.DailyCalculation>) {
        // sortedBy places entries with a null date before all others, since compareValues treats
        // null as smallest.
        val newItemsSorted = items.sortedBy { it.dateTime }
        val newData: MutableList<TimelineRow> = mutableListOf()

        // Example: days Jan 30, Jan 31, Feb 1 become Data, Data, Separator(Feb 1), Data; a list
        // starting mid-month gets no leading separator.
        newItemsSorted.forEach { obj ->
            // A month separator precedes the first day of each month
            if (obj.dateTime?.dayOfMonth == 1) {
                newData.add(TimelineRow.Separator(obj.dateTime!!))
            }
            newData.add(TimelineRow.Data(obj))
        }

        this.items = newData
    }

    /**
     * Returns the position of the first day row whose date is today, or -1 when there is none, for
     * example when today is outside the loaded range.
     */
    fun getIndexOfTodayRow(): Int {
        items.forEachIndexed { index, row ->
            if (row is TimelineRow.Data &&
                    row.dailyCalculation.dateTime?.isToday == true
            ) {
                return index
            }
        }

        return -1
    }

    /**
     * Data wraps one day's calculation; Separator carries the date its month header is built from.
     */
    sealed class TimelineRow {
        data class Data(val dailyCalculation: UserCalculations.DailyCalculation): TimelineRow()
        data class Separator(val date: DateTime): TimelineRow()
    }
}
