/*
 * Supplies presence rows to the shared paging adapter. It inflates item_presence into a
 * PresenceItemViewHolder, and the base class passes each UserPresence back to that holder's setup.
 */
package si.welvevio.allhours_pro.views.presence

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.models.api.UserPresence
import si.welvevio.allhours_pro.views.paging.BasePagingAdapter

class PresenceListAdapter(paging: BasePagingAdapter.PagingInterface)
    : BasePagingAdapter<UserPresence>(paging) {

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PresenceItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_presence, parent, false)
        )
    }

    /**
     * getItemViewHolder here builds only PresenceItemViewHolder, so this cast relies on the base
     * class passing back holders made by that method.
     */
    override fun setUpViewHolder(viewHolder: RecyclerView.ViewHolder, item: UserPresence, position: Int) {
        (viewHolder as PresenceItemViewHolder).setup(item)
    }

}
