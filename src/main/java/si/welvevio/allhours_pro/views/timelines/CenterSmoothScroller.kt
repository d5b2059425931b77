package si.welvevio.allhours_pro.views.timelines

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls so that the target row ends up in the middle of the list.
 */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
        (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
}
