/*
 * Adapts a single search-bar row for a RecyclerView and republishes each text change from it on
 * searchSubject. Other code subscribes to the subject instead of reaching the view holder.
 */
package si.welvevio.allhours_pro.views.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.subjects.PublishSubject
import si.welvevio.allhours_pro.R

class SearchBarAdapter : RecyclerView.Adapter<SearchBarViewHolder>() {

    /**
     * A PublishSubject only delivers queries typed after a subscription begins.
     */
    val searchSubject = PublishSubject.create<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchBarViewHolder {
        val searchBarView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_bar, parent, false)
        return SearchBarViewHolder(searchBarView)
    }

    override fun onBindViewHolder(holder: SearchBarViewHolder, position: Int) {
        // The holder forwards text only after this bind sets its callback.
        holder.onSearchChange = { searchSubject.onNext(it) }
    }

    override fun getItemCount(): Int = 1
}
