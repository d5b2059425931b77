/*
 * Shows the localized name of the first calculation result in a one-line detail view, or sets the
 * view to GONE when the list is null or empty; later entries are not displayed.
 */
package si.welvevio.allhours_pro.views.timelines

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.models.api.CalculationResult

class ExceptionView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttrs: Int = 0
): FrameLayout(context, attributeSet, defStyleAttrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_timeline_detail_exception, this, true)
    }

    fun setData(exceptions: List<CalculationResult>?) {
        if ((exceptions?.size ?: 0) > 0) {
            // The size check above means exceptions is non-null here.
            findViewById<TextView>(R.id.textView).text = exceptions!!.first().nameLocalized
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }
}
