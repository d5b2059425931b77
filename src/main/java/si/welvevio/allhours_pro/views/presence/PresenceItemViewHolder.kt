/*
 * Binds one UserPresence to a presence row. The avatar and name are always filled. The status
 * label and tinted dot appear only when the presence has a status and that status yields a text or
 * colour resource. The clock-in block is hidden for absent users.
 */
package si.welvevio.allhours_pro.views.presence

import android.content.res.ColorStateList
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_presence.view.*

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.models.api.UserPresence
import si.welvevio.allhours_pro.views.common.AvatarView

class PresenceItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun setup(presence: UserPresence) {
        itemView.profileImageView.setContent {
            AvatarView(presence.fullName)
        }
        itemView.nameTextView.text = presence.fullName


        // When status is null, both resource ids below are null. The label and the indicator then
        // become GONE, and the tint is cleared with a null tint list.
        val draw = presence.status
        val resId = draw?.getColorRes()
        val tvId = draw?.getTextRes()

        itemView.statusTextView.text = tvId?.let { itemView.context.getString(it) }
        itemView.statusTextView.visibility = tvId?.let { View.VISIBLE } ?: View.GONE

        ImageViewCompat.setImageTintList(itemView.statusIndicatorImageView,
            resId?.let { ColorStateList.valueOf(ContextCompat.getColor(itemView.context, it)) })

        itemView.statusIndicatorImageView.visibility = resId?.let { View.VISIBLE } ?: View.GONE

        itemView.clockInfoLayout.visibility = if (presence.isAbsent) View.GONE else View.VISIBLE
        // Location icon and time icon each follow whether their own value exists, so a row can
        // show the clock time without a location, or the reverse.
        itemView.locationIconImageView.visibility = presence.lastClockedEventClockingPoint?.let { View.VISIBLE } ?: View.GONE
        itemView.clockLocationTextView.text = presence.lastClockedEventClockingPoint
        itemView.presenceIconImageView.visibility = presence.eventTimeStamp?.let { View.VISIBLE } ?: View.GONE
        // The in/out drawable is picked from isClockedIn even when eventTimeStamp is null. In that
        // case the icon is set but stays GONE.
        itemView.presenceIconImageView.setImageResource(if (presence.isClockedIn) R.drawable.ic_presence_in else R.drawable.ic_presence_out)
        itemView.clockTimestampTextView.text = presence.eventTimeStamp?.getTimeString()
    }

}
