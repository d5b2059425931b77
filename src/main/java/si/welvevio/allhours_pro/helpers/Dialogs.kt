/*
 * Builds the app's common dialogs, shows them at once and returns the alert ones so callers can
 * dismiss or keep them. The alert helpers each chain setters on the app's own AlertDialog:
 * headline, body, icon and buttons. Date and time pickers return nothing and deliver the chosen
 * values only through their callbacks. The date picker passes its settings to a fragment through a
 * Bundle and turns the picked fields back into a DateTime.
 */
package si.welvevio.allhours_pro.helpers

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import org.joda.time.DateTime
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.common.AlertDialog
import si.welvevio.allhours_pro.views.common.DatePickerDialogFragment

object Dialogs {

    /**
     * No button is added here, so the caller holds the returned dialog and dismisses it when the
     * work finishes.
     */
    fun showLoadingDialog(context: Context, message: String?): AlertDialog {
        val alert = AlertDialog(context, false)
            .setHeadline(context.getString(R.string.please_wait))
            .setProgressBar()
            .also { dialog ->
                message?.let { dialog.setBody(it) }
            }

        alert.show()

        return alert
    }

    /**
     * With a null message the generic error string is shown; buttonPressed runs on Ok only when
     * one is given.
     */
    fun showErrorDialog(
        context: Context,
        message: String? = null,
        buttonPressed: (() -> Unit)? = null
    ): AlertDialog {

        val alert = AlertDialog(context).setHeadline(context.getString(R.string.oops))
            .setBody(message ?: context.getString(R.string.general_error))
            .setPositiveButton("Ok", object : AlertDialog.OnDialogButtonPressed {
                override fun onClick(dialog: AlertDialog) {
                    buttonPressed?.invoke()
                }
            })
            .setIcon(R.drawable.ic_error)

        alert.show()

        return alert
    }

    /**
     * onConfirm runs only from the confirm button; cancel gets no listener, so no callback runs
     * for it.
     */
    fun showAlertDialog(
        context: Context,
        headline: String,
        body: String,
        onConfirm: () -> Unit
    ): AlertDialog {
        val alert: AlertDialog = AlertDialog(context).setHeadline(headline)
            .setBody(body)
            .setIcon(R.drawable.ic_info)
            .setPositiveButton(context.getString(R.string.confirm), object : AlertDialog.OnDialogButtonPressed {
                override fun onClick(dialog: AlertDialog) {
                    onConfirm()
                }
            })
            .setNegativeButton(context.getString(R.string.cancel), null)

        alert.show()

        return alert
    }

    fun showSuccessDialog(
        context: Context,
        headline: String,
        message: String
    ): AlertDialog {
        val alert: AlertDialog = AlertDialog(context)
            .setHeadline(headline)
            .setBody(message)
            .setPositiveButton("Ok", null)
            .setIcon(R.drawable.ic_success)

        alert.show()
        return alert
    }

    fun showDatePicker(
        fragmentManager: FragmentManager,
        selectedDate: DateTime,
        limitMinDate: Boolean,
        showYears: Boolean,
        onDatePicked: (DateTime) -> Unit
    ) {
        val fragment = DatePickerDialogFragment()
        val bundle = Bundle()

        // Without limitMinDate no minDate key is put at all, not even null.
        if (limitMinDate) bundle.putSerializable("minDate", DateTime.now())

        bundle.putSerializable("selectedDate", selectedDate)
        bundle.putBoolean("showYears", showYears)
        fragment.setArguments(bundle)
        // The listener's month is zero-based, hence the +1: picking March gives 2, and
        // withMonthOfYear(3) is used. Time of day comes from the present moment, not from
        // selectedDate. Joda clamps the day when the year or month changes, so starting on the
        // 31st and picking February 10 goes through February's last day, then day 10, without
        // throwing.
        fragment.setOnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val selectedDate = DateTime.now().withYear(year).withMonthOfYear(monthOfYear + 1)
                .withDayOfMonth(dayOfMonth)
            onDatePicked(selectedDate)
        }

        fragment.show(fragmentManager, null)
    }

    fun showTimePicker(activity: Activity, onTimeSet: (Int, Int) -> Unit) {

        // The picker opens at the current hour and minute, and its 12 or 24 hour mode follows the
        // device setting.
        val calendar: Calendar = Calendar.getInstance()
        val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        val minute: Int = calendar.get(Calendar.MINUTE)
        val timePicker = TimePickerDialog(
            activity, R.style.CustomDateDialog, { view: TimePicker?, hourOfDay: Int, min: Int ->
                onTimeSet(hourOfDay, min)
            }, hour, minute,
            DateFormat.is24HourFormat(activity)
        )

        timePicker.show()
    }
}
