/*
 * Reads the pixel width of the activity's default display by filling a fresh DisplayMetrics.
 */
package si.welvevio.allhours_pro.extensions

import android.app.Activity
import android.util.DisplayMetrics

val Activity.width: Int
    get() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }
