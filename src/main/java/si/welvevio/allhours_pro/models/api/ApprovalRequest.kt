/*
 * Holds one approval request as Gson reads it from the API's JSON field names and derives display
 * values from it. The raw status code resolves to ApprovalStatus, and the two color getters switch
 * on that result. The event name goes through translation with its definition id, and prettyTitle
 * adds a localized partial marker read through App.appContext. periodText prints a single date
 * when start and end fall on the same day.
 */
package si.welvevio.allhours_pro.models.api

import androidx.annotation.ColorRes

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.DateTimeFormat

import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.isSameDay
import si.welvevio.allhours_pro.helpers.translation

data class ApprovalRequest(
        @SerializedName("AdditionalData") val additionalData: ApprovalRequestAdditionalData,
        @SerializedName("EventDefinitionId") val eventDefinitionId: String,
        @SerializedName("EventDefinitionType") val eventDefinitionType: Int,
        @SerializedName("EventDefinitionName") private val eventDefinitionName: String?,
        @SerializedName("IconId") val iconId: String,
        @SerializedName("Id") val id: String,
        @SerializedName("PeriodEnd") val periodEnd: DateTime,
        @SerializedName("PeriodStart") val periodStart: DateTime,
        @SerializedName("Status") private val statusCode: Int,
        @SerializedName("StatusSetByUserId") val statusSetBy: String,
        @SerializedName("StatusSetByUser") val statusSetByFullName: String,
        @SerializedName("FirstName") val firstName: String,
        @SerializedName("LastName") val lastName: String,
        @SerializedName("UserName") val userName: String,
        @SerializedName("UserId") val userId: String,
        @SerializedName("ModifiedOn") val modifiedOn: DateTime?,
        @SerializedName("IsPartial") var isPartial: Boolean? = null,
        @SerializedName("PartialTimeFrom") var partialTimeFrom: DateTime? = null,
        @SerializedName("PartialTimeTo") var partialTimeTo: DateTime? = null
) : Serializable {
    /**
     * Matches the raw Status code against the enum values; an unknown code gives null, and the
     * color getters below then fall back to grey.
     */
    val status: ApprovalStatus?
        get() = ApprovalStatus.values().firstOrNull { it.value == statusCode }

    /**
     * Null when the API sent no EventDefinitionName, in which case translation is never called;
     * otherwise translation receives both the name and the definition id.
     */
    val nameLocalized: String?
        get() = eventDefinitionName?.let { definitionName -> translation(definitionName, eventDefinitionId) }

    val userFullName: String
        get() = "$firstName $lastName"

    /**
     * PeriodType.minutes() folds the whole span into the minutes field, so 09:00 to 10:30 gives 90
     * rather than 30 with one hour left over.
     */
    val partialTimeDurationMinutes: Int?
        get() = Period(partialTimeFrom, partialTimeTo, PeriodType.minutes()).minutes

    // Grey when the status is unknown
    val lightColorRes: Int
        @ColorRes
        get() = when (status) {
            // Approved, pre-approved and no-approval-needed statuses all count as accepted and
            // share green; pending is yellow and rejected is red.
            ApprovalStatus.Approved, ApprovalStatus.PreApproved, ApprovalStatus.DoesNotRequireApproval -> R.color.green_pale
            ApprovalStatus.Rejected -> R.color.red_pale
            ApprovalStatus.Pending -> R.color.yellow_pale
            else -> R.color.gray150
        }

    // Grey when the status is unknown
    val darkColorRes: Int
        @ColorRes
        get() = when (status) {
            ApprovalStatus.Approved, ApprovalStatus.PreApproved, ApprovalStatus.DoesNotRequireApproval -> R.color.green_dark
            ApprovalStatus.Rejected -> R.color.red_dark
            ApprovalStatus.Pending -> R.color.yellow_dark
            else -> R.color.text_light
        }

    val prettyTitle: String
        get() {
            // isPartial is nullable, so comparing it with true treats null the same as false and
            // adds no marker.
            val partialIndicator = if (isPartial == true) {
                " (${App.appContext.getString(R.string.absence_list_partial)})"
            } else {
                ""
            }

            // With no event name the title is just the partial marker, or an empty string when the
            // request is not partial.
            return nameLocalized.orEmpty() + partialIndicator
        }

    val periodText: String
        get() {
            // Two-digit day, abbreviated month and four-digit year; the month name follows the
            // formatter's default locale.
            val formatter = DateTimeFormat.forPattern("dd MMM yyyy")

            // A one-day period prints one date; otherwise both ends are joined as "start - end".
            return if (periodStart.isSameDay(periodEnd)) {
                formatter.print(periodStart)
            } else {
                formatter.print(periodStart) + " - " + formatter.print(periodEnd)
            }
        }
}
