/*
 * Smoothly scrolls a RecyclerView to a position and aligns that item according to snapMode.
 */
package si.welvevio.allhours_pro.extensions

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {

    val smoothScroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            // The same snap mode applies on both axes, so orientation does not matter.
            return snapMode
        }

        override fun getHorizontalSnapPreference(): Int {
            return snapMode
        }
    }
    smoothScroller.targetPosition = position
    try {
        // With no layout manager, nothing happens. Exceptions thrown while starting the scroll are
        // discarded.
        layoutManager?.startSmoothScroll(smoothScroller)
    }
    catch (e: Exception) {

    }
}
