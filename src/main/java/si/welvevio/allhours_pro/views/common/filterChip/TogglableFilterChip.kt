/*
 * A chip that shows the icon and label of one option from the list given to setFilters. setFilters
 * shows the first option without calling the listener. Each tap moves to the next index and
 * reports it. currentValue is the only state the tap reads.
 */
package si.welvevio.allhours_pro.views.common.filterChip

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.dpToPx

/**
 * A chip showing the current filter; each tap steps to the next option (wrapping round) and
 * reports it.
 */
class TogglableFilterChip<T : Filter>(context: Context) : LinearLayout(context) {

    private var filters: List<T> = emptyList()
    private var onValueChanged: ((Filter) -> Unit)? = null
    private val imageView = ImageView(context)
    private val textView = TextView(context)

    var currentValue: T? = null
        private set

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.background_button_secondary)
        val padding = context.dpToPx(8.0)
        setPadding(padding, padding / 2, padding, padding / 2)
        addView(imageView, LayoutParams(context.dpToPx(16.0), context.dpToPx(16.0)))
        textView.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))
        textView.setPadding(padding / 2, 0, 0, 0)
        addView(textView)
        // When nothing is shown, indexOf gives -1, so the tap lands on index 0. With three
        // options, index 2 plus one mod 3 is 0, which wraps round. coerceAtLeast(1) keeps an empty
        // list from dividing by zero, and getOrNull then gives null, so nothing is reported.
        setOnClickListener { select(filters.getOrNull((filters.indexOf(currentValue) + 1) % filters.size.coerceAtLeast(1))) }
    }

    fun setFilters(filters: List<T>) {
        this.filters = filters
        show(filters.firstOrNull())
    }

    fun setOnValueChanged(listener: (Filter) -> Unit) {
        onValueChanged = listener
    }

    private fun select(filter: T?) {
        show(filter)
        filter?.let { onValueChanged?.invoke(it) }
    }

    private fun show(filter: T?) {
        currentValue = filter
        filter?.let {
            imageView.setImageResource(it.imageSrc)
            textView.setText(it.nameSrc)
        }
    }
}
