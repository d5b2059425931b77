/*
 * Wraps a DatePickerDialog in a DialogFragment whose bounds, starting date and year view come from
 * optional arguments stored under the KEY_ constants. onCreateDialog opens on today, then narrows
 * the range and moves to the selected date when those arguments hold DateTime values. The chosen
 * date is passed on to the listener set through setOnDateSetListener.
 */
package si.welvevio.allhours_pro.views.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import org.joda.time.DateTime
import si.welvevio.allhours_pro.R

class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    companion object {
        const val KEY_MIN_DATE = "minDate"
        const val KEY_MAX_DATE = "maxDate"
        const val KEY_SELECTED_DATE = "selectedDate"
        const val KEY_SHOW_YEARS = "showYears"
    }

    /**
     * Held only as a field and not in the arguments, so a fragment re-created by the system starts
     * with null here.
     */
    private var onDateSetListener: DatePickerDialog.OnDateSetListener? = null

    fun setOnDateSetListener(listener: DatePickerDialog.OnDateSetListener) {
        onDateSetListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dateTime = DateTime()
        // Joda months run from 1 to 12 while the platform picker counts from 0, so 1 is subtracted
        // and March (3) becomes 2.
        val dialog = DatePickerDialog(context!!, R.style.CustomDateDialog, this, dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth)

        // The safe cast leaves the bound unset when the argument is missing or not a DateTime.
        val minDate = arguments?.getSerializable(KEY_MIN_DATE) as? DateTime
        minDate?.let {
            dialog.datePicker.minDate = minDate.millis
        }

        val maxDate = arguments?.getSerializable(KEY_MAX_DATE) as? DateTime
        maxDate?.let {
            dialog.datePicker.maxDate = maxDate.millis
        }

        val selectedDate = arguments?.getSerializable(KEY_SELECTED_DATE) as? DateTime
        selectedDate?.let {
            // The same 1-based to 0-based month shift applies here.
            dialog.datePicker.updateDate(selectedDate.year, selectedDate.monthOfYear - 1, selectedDate.dayOfMonth)
        }

        if (arguments?.getBoolean(KEY_SHOW_YEARS) == true) {
            dialog.datePicker.touchables?.let { touchables ->
                // Clicks the first touchable view of the picker to open the year selection
                touchables[0]?.performClick()
            }
        }

        return dialog
    }

    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The month arrives 0-based from the picker and is forwarded unchanged.
        onDateSetListener?.onDateSet(datePicker, year, month, dayOfMonth)
    }
}
