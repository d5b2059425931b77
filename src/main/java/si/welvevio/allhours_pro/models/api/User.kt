/*
 * Holds one user's profile as read from the API through Gson field names, with privilege flags
 * that take defaults when left out of the constructor. Derived properties turn the private
 * balance-type integer into an enum value, join the name parts, and reduce admin access to the
 * manage-requests flag.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class User (
    @SerializedName("Id") val id: String,
    @SerializedName("FirstName") val firstName: String?,
    @SerializedName("LastName") val lastName: String?,
    @SerializedName("Email") val email: String?,
    @SerializedName("CompanyName") val companyName: String?,
    @SerializedName("GeoFencing") val geoFencing: Boolean = false,
    @SerializedName("MobileClockingPrivilege") val hasMobileClockingPrivilege: Boolean = true,
    @SerializedName("AddMissingEventPrivilege") val addMissingEventPrivilege: Boolean = true,
    @SerializedName("ManageRequestsPrivilege") val manageRequestsPrivilege: Boolean = false,
    @SerializedName("AddRequestPrivilege") val addAbsenceRequestPrivilege: Boolean = true,
    @SerializedName("ShowPresencePrivilege") val showPresencePrivilege: Boolean = false,
    @SerializedName("ShowAdminAbsenceDefinitionsPrivilege") val showAdminAbsenceDefinitionsPrivilege: Boolean = false,
    @SerializedName("ShowBalances") val showBalances: Boolean = true,
    @SerializedName("RequestLocationOnClocking") val requestLocationOnClocking: Boolean = false,
    @SerializedName("ResponseBalanceType") private val responseBalanceTypeValue: Int
): Serializable {

    /**
     * True exactly when manageRequestsPrivilege is true; no other privilege flag is consulted.
     */
    val hasAdministrationPrivileges: Boolean
        get() = manageRequestsPrivilege

    /**
     * Null when the stored integer matches no enum value: 1 gives Overtime, 2 gives null.
     */
    val responseBalanceType: ResponseBalanceType?
        get() = ResponseBalanceType.parse(responseBalanceTypeValue)

    /**
     * Integer codes for the balance kind; each constant has a distinct value, so parse finds at
     * most one match.
     */
    enum class ResponseBalanceType (val value: Int) {
        Balance(0),
        Overtime(1);

        companion object {
            /**
             * Linear scan over all constants that returns the first whose value equals the input.
             */
            fun parse(value: Int): ResponseBalanceType? {
                for (type in values()) {
                    if (type.value == value) {
                        return type
                    }
                }
                return null
            }
        }
    }

    /**
     * Joined with one space; a null part is left out, e.g. first "A" and last null give "A".
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")
}
