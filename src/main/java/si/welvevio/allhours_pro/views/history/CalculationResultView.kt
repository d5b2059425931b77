/*
 * Inflates view_calculation_result into this frame when it is constructed, and setData then fills
 * the description and value text views from a CalculationResult.
 */
package si.welvevio.allhours_pro.views.history

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.models.api.CalculationResult

class CalculationResultView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_calculation_result, this, true)
    }

    fun setData(calculation: CalculationResult, showBalances: Boolean) {
        findViewById<TextView>(R.id.descriptionTextView).text = calculation.nameLocalized
        // With showBalances false, only the value is hidden behind a dash; the localized name is
        // still shown, so the row stays labelled.
        findViewById<TextView>(R.id.valueTextView).text = if (showBalances) calculation.formattedValueText else "-"
    }
}
