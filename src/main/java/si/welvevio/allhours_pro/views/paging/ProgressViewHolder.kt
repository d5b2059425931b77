/*
 * Holds the footer row of a paging list, which shows either a progress bar or a tappable
 * network-problem message. Setting isLoading picks which one is visible. Tapping the message shows
 * the progress bar and asks the paging source for the next page again.
 */
package si.welvevio.allhours_pro.views.paging

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_progress_bar.view.*

import si.welvevio.allhours_pro.R

open class ProgressViewHolder(itemView: View, private val paging: BasePagingAdapter.PagingInterface) : RecyclerView.ViewHolder(itemView) {
    var isLoading = false
        set(value) {
            field = value
            itemView.loadMoreErrorLayout.visibility = if (value) View.GONE else View.VISIBLE
            itemView.progressBar.visibility = if (value) View.VISIBLE else View.GONE
        }

    init {
        itemView.loadMoreTextView.text = itemView.context.getString(R.string.network_problem)
        itemView.loadMoreErrorLayout.setOnClickListener {
            itemView.progressBar.visibility = View.VISIBLE
            itemView.loadMoreErrorLayout.visibility = View.GONE
            paging.loadNextPage()
        }
    }
}
