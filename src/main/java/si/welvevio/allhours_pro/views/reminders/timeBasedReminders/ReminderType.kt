/*
 * Tells clock-in from clock-out reminders; an intent without the argIsClockIn extra counts as
 * clock-in.
 */
package si.welvevio.allhours_pro.views.reminders.timeBasedReminders

import android.content.Intent
import java.io.Serializable

enum class ReminderType : Serializable {
    CLOCK_IN,
    CLOCK_OUT;

    companion object {
        fun fromIntent(intent: Intent) = if (intent.getBooleanExtra("argIsClockIn", true)) CLOCK_IN else CLOCK_OUT
    }
}
