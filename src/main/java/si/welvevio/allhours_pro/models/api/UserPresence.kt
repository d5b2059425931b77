/*
 * Holds one user's presence record, read from JSON through the Gson field names. Its numeric
 * status code is turned into the Status enum, which drives three grouping flags and the text and
 * color resources shown for the user. The raw Int is kept, and every derived value is recomputed
 * on each access.
 */
package si.welvevio.allhours_pro.models.api

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import si.welvevio.allhours_pro.R

data class UserPresence(
    @SerializedName("EventId") val eventId: String,
    @SerializedName("EventName") val eventName: String,
    @SerializedName("EventTimeStamp") val eventTimeStamp: DateTime?,
    @SerializedName("FullName") val fullName: String,
    @SerializedName("IsCalculationValid") val isCalculationValid: Boolean,
    @SerializedName("LastClockedEventClockingPoint") val lastClockedEventClockingPoint: String?,
    @SerializedName("LocalizedEventName") val localizedEventName: String,
    @SerializedName("LocalizedFullName") val localizedFullName: String,
    @SerializedName("UserId") val userId: String,
    @SerializedName("UserStatus") val statusValue: Int,
    @SerializedName("CHANGE_WHEN_ADDED_TO_API") val profilePictureUrl: String?
) {

    /**
     * Finds the constant by a linear search of its code. An unknown code gives null, and then all
     * three flags below are false; for example, statusValue 12 matches no constant.
     */
    val status
        get() = Status.values().firstOrNull { it.value == statusValue }

    val isClockedIn: Boolean
        get() = status in listOf(Status.CLOCKED_IN, Status.WORK_FROM_HOME)
    val isAbsent: Boolean
        get() = status in listOf(
            Status.ON_ALL_DAY_ABSENCE,
            Status.ON_ABSENCE_STARTED,
            Status.ABSENT,
            Status.NOT_CLOCKED_IN_YET,
            Status.MISSING
        )
    /**
     * CLOCKED_OUT counts here rather than as absent, even though getTextRes shows it with the
     * absent text.
     */
    val isClockedOut: Boolean
        get() = status in listOf(Status.CLOCKED_OUT, Status.ON_OFFSITE_WORK, Status.ON_LUNCH_BREAK)

    /**
     * value is the code matched against statusValue. Each constant belongs to exactly one of the
     * three flag groups above.
     */
    enum class Status(val value: Int) {
        CLOCKED_IN(0),
        CLOCKED_OUT(1),
        NOT_CLOCKED_IN_YET(2),
        ON_OFFSITE_WORK(3),
        ON_LUNCH_BREAK(4),
        ON_ALL_DAY_ABSENCE(5),
        ON_ABSENCE_STARTED(6),
        MISSING(7),
        ABSENT(8),
        WORK_FROM_HOME(9);

        @StringRes
        fun getTextRes(): Int {
            // CLOCKED_OUT, NOT_CLOCKED_IN_YET, ON_ALL_DAY_ABSENCE, ON_ABSENCE_STARTED and ABSENT
            // all reach the absent text through else.
            return when (this) {
                CLOCKED_IN -> R.string.presence_status_present
                ON_OFFSITE_WORK -> R.string.presence_status_in_the_field
                ON_LUNCH_BREAK -> R.string.presence_status_on_break
                MISSING -> R.string.presence_status_missing
                WORK_FROM_HOME -> R.string.presence_status_working_from_home
                else -> R.string.presence_status_absent
            }
        }

        @ColorRes
        fun getColorRes(): Int {
            // This when has no else branch, so any new constant must be given a color here or the
            // code will not compile.
            return when (this) {
                CLOCKED_IN -> R.color.blue
                WORK_FROM_HOME -> R.color.blue
                CLOCKED_OUT -> R.color.red
                NOT_CLOCKED_IN_YET -> R.color.red
                ON_ALL_DAY_ABSENCE -> R.color.red
                ON_ABSENCE_STARTED -> R.color.red
                ABSENT -> R.color.red
                ON_OFFSITE_WORK -> R.color.green
                ON_LUNCH_BREAK -> R.color.green
                MISSING -> R.color.purple
            }
        }
    }
}
