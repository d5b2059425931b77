/*
 * Keeps a vertical list of radio buttons keyed by id, in insertion order. A tap goes through
 * check, which unchecks every other row and reports the checked ids to the listener.
 * removeAllViews also clears the map, so the map and the child views stay in step.
 */
package si.welvevio.allhours_pro.views.common.typeGroup

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import si.welvevio.allhours_pro.R

/**
 * A single-choice list of types: each row carries an id, and checking one unchecks the others.
 */
class CheckViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val rows = linkedMapOf<String, RadioButton>()
    private var onCheckChange: ((checkedIds: List<String>) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun addCheckView(title: String, id: String, checked: Boolean) {
        val row = RadioButton(context).apply {
            text = title
            isChecked = checked
            setTextColor(ContextCompat.getColor(context, R.color.text_dark))
            setOnClickListener { check(id) }
        }
        rows[id] = row
        addView(row)
        // Reports only when the new row starts checked. Adding a row never unchecks earlier rows,
        // only a tap does.
        if (checked) onCheckChange?.invoke(getCheckedIds())
    }

    /**
     * Ids come back in the order their rows were added.
     */
    fun getCheckedIds(): List<String> = rows.filterValues { it.isChecked }.keys.toList()

    fun setOnCheckChange(listener: (checkedIds: List<String>) -> Unit) {
        onCheckChange = listener
    }

    private fun check(id: String) {
        rows.forEach { (rowId, row) -> row.isChecked = rowId == id }
        onCheckChange?.invoke(getCheckedIds())
    }

    override fun removeAllViews() {
        rows.clear()
        super.removeAllViews()
    }
}
