/*
 * Appends empty Views to a LinearLayout as fixed-size gaps, sized in dp and converted to pixels.
 */
package si.welvevio.allhours_pro.extensions

import android.view.View
import android.widget.LinearLayout

import si.welvevio.allhours_pro.helpers.dpToPx

fun LinearLayout.addVerticalSpacer(heightDp: Double) {
    val view = View(context)
    // Adding first makes the parent assign default LinearLayout.LayoutParams, so the cast below
    // succeeds.
    this.addView(view)
    val layoutParams = view.layoutParams as LinearLayout.LayoutParams
    layoutParams.height = dpToPx(context, heightDp)
    // The cross axis gets 1dp so the spacer has a nonzero size along both axes.
    layoutParams.width = dpToPx(context, 1.0)
    view.layoutParams = layoutParams
}

fun LinearLayout.addHorizontalSpacer(widthDp: Double) {
    val view = View(context)
    this.addView(view)
    val layoutParams = view.layoutParams as LinearLayout.LayoutParams
    // Width is the gap here, and height is fixed at 1dp.
    layoutParams.width = dpToPx(context, widthDp)
    layoutParams.height = dpToPx(context, 1.0)
    view.layoutParams = layoutParams
}
