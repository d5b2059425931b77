/*
 * A padded text row whose text colour follows its enabled state. BottomSheetItemsDialog wires a
 * tap on the row to the listener.
 */
package si.welvevio.allhours_pro.views.common.bottomSheet

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.dpToPx

/**
 * One row of a BottomSheetItemsDialog; a disabled row is greyed and can't be tapped.
 */
class BottomSheetItem(
    context: Context,
    title: String,
    val listener: OnBottomSheetListener
) : AppCompatTextView(context) {

    interface OnBottomSheetListener {
        fun onClick()
    }

    init {
        text = title
        textSize = 16f
        val padding = context.dpToPx(16.0)
        setPadding(padding, padding, padding, padding)
        // Runs the override below, so a new row starts with the enabled text colour.
        isEnabled = true
    }

    /**
     * A disabled row turns gray170, and as a disabled View it performs no click.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setTextColor(ContextCompat.getColor(context, if (enabled) R.color.text_dark else R.color.gray170))
    }
}
