/*
 * Compound view for one table entry: it inflates its layout into itself, then setData tints the
 * indicator and fills in the value and caption texts.
 */
package si.welvevio.allhours_pro.views.history

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.view_user_calculation_table_entry.view.*

import si.welvevio.allhours_pro.R

class UserCalculationTableEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Attaching to this FrameLayout makes it the parent, so the child views used in setData exist
     * once init has run.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_calculation_table_entry, this, true)
    }

    /**
     * backgroundColor is a colour resource ID. It is resolved through the context before tinting the
     * indicator.
     */
    fun setData(backgroundColor: Int, value: String, text: String) {

        indicatorImageView.setColorFilter(ContextCompat.getColor(context, backgroundColor))

        valueTextView.text = value

        captionTextView.text = text
    }
}
