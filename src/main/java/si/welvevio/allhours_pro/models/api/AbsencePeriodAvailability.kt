/*
 * Gson-mapped availability result for an absence period, giving whether the DateFrom–DateTo range
 * is available and the holidays listed within it.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class AbsencePeriodAvailability(
    @SerializedName("HolidaysList")
    val holidaysList: List<Holiday>,
    @SerializedName("IsAvailable")
    val isPeriodAvailable: Boolean,
    @SerializedName("DateFrom")
    val periodFrom: DateTime,
    @SerializedName("DateTo")
    val periodTo: DateTime
)
