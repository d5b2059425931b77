/*
 * Holds one presence snapshot that Gson fills from the JSON keys named in the annotations, and
 * turns its raw integer status into a Status enum. getStatusTextLocalized and isClockedIn both go
 * through getStatus. So an unknown code yields null there, which gives the general clocking text
 * and counts as not clocked in. Display strings are read from App.appContext resources, which must
 * be available before these methods run.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.translation

data class Presence(
    @SerializedName("LastEventTimeStamp")
    val lastEventTimeStamp: DateTime,
    @SerializedName("LastEventTimeStampText")
    val lastEventTimeStampText: String,
    @SerializedName("LastEventLocationName")
    val lastEventLocationName: String,
    @SerializedName("Status")
    val statusCode: Int,
    @SerializedName("Greeting")
    val greeting: String,
    @SerializedName("CurrentBalanceMinutes")
    val currentBalanceMinutes: String?,
    @SerializedName("CurrentRunningBalanceMinutes")
    val currentRunningBalanceMinutes: String?,
    @SerializedName("VacationBalance")
    val vacationBalance: String?,
    @SerializedName("LastClockingDefinitionGuid")
    val lastClockingDefinitionGuid: String?,
    @SerializedName("LastClockingDefinitionName")
    val lastClockingDefinitionName: String?,
    @SerializedName("AbsenceDefinitionGuid")
    val absenceDefinitionGuid: String?,
    @SerializedName("AbsenceDefinitionName")
    val absenceDefinitionName: String?
) {

    /**
     * Each constant carries the integer the server sends in Status. getStatus matches on value, so
     * the values must stay unique.
     */
    enum class Status(val value: Int) {
        CLOCKED_IN(0),
        CLOCKED_OUT(1),
        NOT_CLOCKED_IN_YET(2),
        ON_OFFSITE_WORK(3),
        ON_BREAK(4),
        ON_ALL_DAY_ABSENCE(5),
        ON_ABSENCE_STARTED(6),
        MISSING(7),
        ABSENT(8),
        WORK_FROM_HOME(9),
    }

    /**
     * Scans the constants in order and returns the first whose value equals statusCode. A code
     * outside 0 to 9, for example 12, returns null.
     */
    fun getStatus(): Status? {
        for (status in Status.values()) {
            if (status.value == statusCode)
                return status
        }
        return null
    }

    /**
     * Several statuses share one resource. ON_ABSENCE_STARTED reuses the offsite text, and MISSING
     * and ABSENT reuse the clocked-out text.
     */
    fun getStatusTextLocalized(): String {
        return when (getStatus()) {
            Status.CLOCKED_IN -> {
                App.appContext.getString(R.string.clocking_status_clocked_in)
            }
            Status.CLOCKED_OUT -> {
                App.appContext.getString(R.string.clocking_status_clocked_out)
            }
            Status.NOT_CLOCKED_IN_YET -> {
                App.appContext.getString(R.string.clocking_status_not_clocked_yet)
            }
            Status.ON_OFFSITE_WORK -> {
                App.appContext.getString(R.string.clocking_status_offsite)
            }
            Status.ON_BREAK -> {
                App.appContext.getString(R.string.clocking_status_lunch_break)
            }
            // The resource is a format string, filled with the absence definition name passed
            // through translation together with the absence definition guid.
            Status.ON_ALL_DAY_ABSENCE -> {
                String.format(
                    App.appContext.getString(R.string.clocking_status_all_day_absence),
                    absenceDefinitionName?.translation(absenceDefinitionGuid)
                )
            }
            Status.ON_ABSENCE_STARTED -> {
                App.appContext.getString(R.string.clocking_status_offsite)
            }
            Status.MISSING -> {
                App.appContext.getString(R.string.clocking_status_clocked_out)
            }
            Status.ABSENT -> {
                App.appContext.getString(R.string.clocking_status_clocked_out)
            }
            Status.WORK_FROM_HOME -> {
                App.appContext.getString(R.string.clocking_status_work_from_home)
            }
            else -> {
                // Reached only when getStatus returns null, meaning an unrecognized status code.
                // The text is then filled with the last clocking definition name, translated with
                // its guid.
                String.format(
                    App.appContext.getString(R.string.clocking_status_general),
                    lastClockingDefinitionName?.translation(lastClockingDefinitionGuid)
                )
            }
        }
    }

    /**
     * True for four statuses: clocked in, offsite work, break and work from home. Every other
     * status, including a null one, gives false. getStatus is recomputed for each comparison.
     */
    fun isClockedIn(): Boolean {
        return (getStatus() == Status.CLOCKED_IN
                || getStatus() == Status.ON_OFFSITE_WORK
                || getStatus() == Status.ON_BREAK
                || getStatus() == Status.WORK_FROM_HOME)
    }
}
