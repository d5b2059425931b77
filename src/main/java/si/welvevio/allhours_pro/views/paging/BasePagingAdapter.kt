/*
 * Provides a base RecyclerView adapter that shows the items and then one extra loading row while
 * the PagingInterface reports more pages. Binding that row calls loadNextPage, so scrolling to the
 * end requests the next page. Subclasses create and bind the item views, and results come back
 * through add, set or reset, each of which refreshes the whole list.
 */
package si.welvevio.allhours_pro.views.paging

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import si.welvevio.allhours_pro.R

abstract class BasePagingAdapter<T>(val paging: PagingInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface PagingInterface {
        val canLoadMore: Boolean
        val shouldShowError: Boolean
        fun loadNextPage()
    }

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_LOADING = 1
    }

    var totalRecords = 0
    private val lastItemIndex
        get() = items.size - 1
    var items: MutableList<T> = mutableListOf()

    open fun isEmpty() = items.isEmpty()

    override fun getItemCount() = items.size + getAdditionalItems()

    override fun getItemViewType(position: Int): Int {
        // The row just after the last item is the loading row; for example, with 20 items and
        // canLoadMore true, the count is 21 and position 20 has type TYPE_LOADING.
        return if (position == lastItemIndex + 1 && paging.canLoadMore) {
            TYPE_LOADING
        } else {
            TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_LOADING) {
            ProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_progress_bar, parent, false), paging)
        } else {
            getItemViewHolder(parent, viewType)
        }

    open fun getAdditionalItems() = if (paging.canLoadMore) 1 else 0

    abstract fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun setUpViewHolder(viewHolder: RecyclerView.ViewHolder, item: T, position: Int)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProgressViewHolder) {
            // In the error state the row shows the retry layout and starts no load, so a retry
            // comes only from tapping it.
            holder.isLoading = !paging.shouldShowError
            if (!paging.shouldShowError) {
                paging.loadNextPage()
            }
        } else {
            setUpViewHolder(holder, items[position], position)
        }
    }

    open fun add(newItems: List<T>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    open fun set(items: List<T>) {
        // toMutableList copies the list, so later calls to add do not change the caller's list.
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    open fun reset() {
        items.clear()
        notifyDataSetChanged()
    }
}
