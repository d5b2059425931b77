/*
 * Moves a ViewPager one page with animation.
 */
package si.welvevio.allhours_pro.extensions

import androidx.viewpager.widget.ViewPager

fun ViewPager.swipeBackward() {
    // Clamped at the first page.
    this.setCurrentItem(maxOf(0, currentItem - 1), true)
}

fun ViewPager.swipeForward() {
    this.setCurrentItem(minOf(adapter?.count ?: 0, currentItem + 1), true)
}
