/*
 * Holds one page of presence results parsed from JSON: summary counts for the whole group, plus
 * the per-user UserPresence records mapped by their own Gson field names.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName

data class UsersPresencePage(
    @SerializedName("AbsentUserCount") val absentUserCount: Int,
    @SerializedName("CalculatedPresenceTimeStamp") val calculatedPresenceTimeStamp: String,
    @SerializedName("IsCalculationValid") val isCalculationValid: Boolean,
    @SerializedName("MissingUserCount") val missingUserCount: Int,
    @SerializedName("PresentUserCount") val presentUserCount: Int,
    @SerializedName("UserPresences") val userPresences: List<UserPresence>,
    @SerializedName("UsersCount") val usersCount: Int
)
