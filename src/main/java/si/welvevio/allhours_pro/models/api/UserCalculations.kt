/*
 * Models a user's time calculation over a date range, read from JSON through Gson's SerializedName
 * keys, with one DailyCalculation per day holding its absences, clockings, summary values and time
 * policy. UserCalculations flattens clockings across all days and finds a day's absences by
 * matching the calendar day. The nested types add derived views: approval state from a numeric
 * status code, localized names through translation with each record's name and id, and a time
 * policy's label and color. getColorRes reads an app resource array through App.appContext, so
 * that context must be set before it is called.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.isSameDay
import si.welvevio.allhours_pro.helpers.translation

data class UserCalculations(
    @SerializedName("CalculationStartDate")
    val calculationStartDate: DateTime,
    @SerializedName("DailyCalculations")
    val dailyCalculations: List<DailyCalculation>,
    @SerializedName("DateFrom")
    val dateFrom: DateTime,
    @SerializedName("DateTo")
    val dateTo: DateTime
) {
    /**
     * Appends each day's clockings in the order of dailyCalculations, without sorting or removing
     * duplicates; the result is empty when there are no days.
     */
    fun getAllClockings(): List<DailyCalculation.Clocking> = arrayListOf<DailyCalculation.Clocking>().apply {
        dailyCalculations.forEach {
            addAll(it.clockings)
        }
    }

    /**
     * Returns null when date is null or no day matches. Days with a null dateTime never match,
     * because the check must equal true. If several days match, the first one wins.
     */
    fun absencesOnDay(date: DateTime?): List<DailyCalculation.Absence>? = date?.let {
        dailyCalculations.find { dailyCalculation ->
            dailyCalculation.dateTime?.isSameDay(date) == true
        }
    }?.absences

    /**
     * One day of the calculation. The absences and clockings defaults are empty lists when a
     * caller leaves them out of the constructor.
     */
    data class DailyCalculation(
        @SerializedName("Absences")
        val absences: List<Absence> = listOf(),

        @SerializedName("CalculationResultSummary")
        val calculationResultSummary: CalculationResultSummary,

        @SerializedName("Clockings")
        val clockings: List<Clocking> = listOf(),

        @SerializedName("DateTime")
        val dateTime: DateTime? = null,

        @SerializedName("HolidayName")
        val holidayName: String,

        @SerializedName("IsHoliday")
        val isHoliday: Boolean,

        @SerializedName("IsWeekend")
        val isWeekend: Boolean,

        @SerializedName("TimePolicy")
        val timePolicy: TimePolicy?,

        @SerializedName("Exceptions")
        val exceptions: List<CalculationResult>?,

        @SerializedName("Accruals")
        val accruals: List<CalculationResult>?,

        @SerializedName("IsCalculationValid")
        val isCalculationValid: Boolean,
    ) {
        /**
         * absenceName is private, so callers reach the name only through getNameLocalized. The
         * partial-absence fields are var and can change after parsing.
         */
        data class Absence(
            @SerializedName("AbsenceId")
            val absenceId: String,

            @SerializedName("AbsenceName")
            private val absenceName: String,

            @SerializedName("Authentic")
            val authentic: Boolean,

            @SerializedName("Calculated")
            val calculated: Boolean,

            @SerializedName("Comment")
            val comment: String,

            @SerializedName("Id")
            val id: String,

            @SerializedName("InsertedOnDateTime")
            val insertedOnDateTime: DateTime,

            @SerializedName("Status")
            val statusCode: Int,

            @SerializedName("TimeStamp")
            val timeStamp: DateTime,

            @SerializedName("IsPartial")
            var isPartialAbsence: Boolean? = null,

            @SerializedName("PartialTimeFrom")
            var partialTimeFrom: DateTime? = null,

            @SerializedName("PartialTimeTo")
            var partialTimeTo: DateTime? = null,

            @SerializedName("PartialTimeDuration")
            var partialTimeDurationMinutes: Long,
        ) {
            /**
             * Picks the first ApprovalStatus whose value equals statusCode, or null when no
             * constant matches, for example for an unknown code.
             */
            fun getStatus(): ApprovalStatus? {
                return ApprovalStatus.values().firstOrNull { it.value == statusCode }
            }

            /**
             * Exactly three statuses count as approved. Any other status gives false, and so does
             * an unmatched code, where getStatus returns null.
             */
            fun isApproved(): Boolean {
                return getStatus() == ApprovalStatus.Approved
                        || getStatus() == ApprovalStatus.DoesNotRequireApproval
                        || getStatus() == ApprovalStatus.PreApproved
            }

            /**
             * Passes the raw name and the absence id to translation. The declared return type
             * allows null.
             */
            fun getNameLocalized(): String? {
                return translation(absenceName, absenceId)
            }
        }

        /**
         * Numbers for the day. Only dailyBalanceValue and runningBalanceValue are nullable and
         * mutable.
         */
        data class CalculationResultSummary(
            @SerializedName("DailyBalanceValue")
            var dailyBalanceValue: Int?,

            @SerializedName("DailyOvertimeValue")
            val dailyOvertimeValue: Int,

            @SerializedName("LunchBreakCountValue")
            val lunchBreakCountValue: Int,

            @SerializedName("LunchBreakValue")
            val lunchBreakValue: Int,

            @SerializedName("MissingPresenceValue")
            val missingPresenceValue: Int,

            @SerializedName("PaidAbsenceValue")
            val paidAbsenceValue: Int,

            @SerializedName("PaidPresenceValue")
            val paidPresenceValue: Int,

            @SerializedName("RunningBalanceValue")
            var runningBalanceValue: Int?,

            @SerializedName("RunningOvertimeValue")
            val runningOvertimeValue: Int,

            @SerializedName("UnpaidPresenceValue")
            val unpaidPresenceValue: Int,
        ) {
            /**
             * Declared in the class body rather than the constructor, so this field is left out of
             * the data class equals, hashCode, copy and toString. It starts as null.
             */
            var presence: Presence? = null
        }

        data class Clocking(
            @SerializedName("ClockingDefinitionId")
            val clockingDefinitionId: String,

            @SerializedName("ClockingDefinitionName")
            val clockingDefinitionName: String,

            @SerializedName("ClockingPointName")
            val clockingPointName: String?,

            @SerializedName("Comment")
            val comment: String?,

            @SerializedName("DateModified")
            val dateModified: DateTime?,

            @SerializedName("Id")
            val id: String,

            @SerializedName("InsertedOnDateTime")
            val insertedOnDateTime: DateTime,

            @SerializedName("Latitude")
            val latitude: Double?,

            @SerializedName("Longitude")
            val longitude: Double?,

            @SerializedName("Modified")
            val modified: Boolean,

            @SerializedName("OriginDisplayName")
            val originDisplayName: String,

            @SerializedName("OriginalClockingDefinitionId")
            val originalClockingDefinitionId: Any?,

            @SerializedName("OriginalTimeStamp")
            val originalTimeStamp: DateTime,

            @SerializedName("Status")
            val status: Int,

            @SerializedName("TimeStamp")
            val timeStamp: DateTime
        ) {
            /**
             * Localizes the same way as Absence, using the clocking definition's name and id.
             */
            fun getNameLocalized() = translation(clockingDefinitionName, clockingDefinitionId)
        }

        data class TimePolicy(
            @SerializedName("Id")
            val id: String,

            @SerializedName("Name")
            val name: String?,

            @SerializedName("Description")
            val description: String?,

            @SerializedName("IsCalculated")
            val isCalculated: Boolean?,

            @SerializedName("Color")
            val colorIndex: Int?,
        ) {
            /**
             * Gives null when name is null. For example, name "Standard" with description "8h"
             * gives "Standard (8h)", while a null or empty description gives just "Standard".
             */
            fun getNameAndDescription() = name?.let {
                it + (description?.takeIf { it.isNotEmpty()}?.let { " ($it)" } ?: "")
            }

            /**
             * A null colorIndex becomes -1, which getOrNull turns into null. An index past the end
             * of the array also gives null, so callers must handle a missing color.
             */
            fun getColorRes() = App.appContext.resources.getIntArray(R.array.colors_time_policy).getOrNull(colorIndex ?: -1)
        }
    }
}
