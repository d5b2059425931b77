package si.welvevio.allhours_pro.views.common.filterChip

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One option of a TogglableFilterChip: its icon and its name. */
interface Filter {
    @get:DrawableRes
    val imageSrc: Int

    @get:StringRes
    val nameSrc: Int
}

/** A filter type's options, in the order the chip steps through them. */
interface CompanionFilter<T : Filter> {
    val allValues: List<T>
}
