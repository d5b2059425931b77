/*
 * Maps one user's calculation for a date string through Gson: a validity flag, result values, and
 * calculated time event ids held as untyped elements.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName

data class UserCalculationValues (
    @SerializedName("UserId") val userId: String,
    @SerializedName("Date") val date: String,
    @SerializedName("IsCalculationValid") val isCalculationValid: Boolean,
    @SerializedName("CalculationResultValues") val calculationResultValues: List<CalculationResult>,
    @SerializedName("CalculatedTimeEventIds") val calculatedTimeEventIds: List<Any>
)
