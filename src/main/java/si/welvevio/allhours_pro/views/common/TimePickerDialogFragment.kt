package si.welvevio.allhours_pro.views.common

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import si.welvevio.allhours_pro.R

/**
 * Opens at the current local time. The 12- or 24-hour display follows the device setting. The
 * system re-creates it without the screen's callback (after a rotation), and it then closes.
 */
class TimePickerDialogFragment(private val onTimeSet: ((hours: Int, minutes: Int) -> Unit)? = null) : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onTimeSet == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar: Calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        return TimePickerDialog(activity, R.style.CustomDateDialog, this, hour, minute, DateFormat.is24HourFormat(activity))
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // hourOfDay is always 0–23, whatever the display format.
        onTimeSet?.invoke(hourOfDay, minute)
    }
}
