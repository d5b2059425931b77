/*
 * Resolves a color resource through the view's context and applies it as a single tint for every
 * state.
 */
package si.welvevio.allhours_pro.extensions

import android.content.res.ColorStateList
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun ImageView.setTint(@ColorRes colorRes: Int) {
    imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, colorRes))
}
