package si.welvevio.models.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson accepts either the snake_case key or the PascalCase alternate when reading, and writes the
 * snake_case name. Gson does not enforce Kotlin nullability, so id is non-null only when the
 * payload carries one of its two keys.
 */
data class User(

    @SerializedName(alternate = ["Id"], value = "user_id")
    val id: String,

    @SerializedName(alternate = ["FirstName"], value = "first_name")
    val firstName: String?,

    @SerializedName(alternate = ["LastName"], value = "last_name")
    val lastName: String?,

    @SerializedName(alternate = ["Email"], value = "email")
    val email: String?,

    @SerializedName("picture")
    val picture: String?,

    @SerializedName("claims")
    val claims: List<Claim>?

) : Serializable {

    fun getFullName(): String = listOfNotNull(firstName, lastName).joinToString(" ")

    /**
     * NOTE: could be speed up by using HashSet or something, but for now
     * it seems there's no need,
     */
    fun claimCheck(type: Claim.Type, action: Claim.Action): Boolean {
        claims?.let { claims ->
            with(claims.iterator()) {
                forEach {
                    // Returns on the first match, so duplicate claims are harmless. A claim counts
                    // only when both type and action are equal.
                    if (it.type == type && it.action == action)
                        return true
                }
                return false
            }
        }
        return false
    }

    /**
     * To determine if user has mobile clocking privilege go through list of his claims and check if has at least this claim:
     * - ("AllowClockingOnMobile", "Enabled"), or
     */
    val hasMobileClockingPrivilege: Boolean
        get() {
            return claimCheck(Claim.Type.AllowClockingOnMobile, Claim.Action.Enabled)
        }

    /**
     * To determine if user has missing event privilege go through list of his claims and check if has at least one of these:
     * - ("AddClockings", "Add"), or
     * - ("AddClockings", "AddRequestAndPreApprove"), or
     * - ("AddClockings", "AddRequest")
     */
    val addMissingEventPrivilege: Boolean
        get() {
            // Any one of the three actions grants the privilege. Each claimCheck is a separate
            // linear scan, so the worst case is three passes over the list.
            return  claimCheck(Claim.Type.AddClockings, Claim.Action.Add) || claimCheck(
                Claim.Type.AddClockings,
                Claim.Action.AddRequestAndPreApprove
            ) || claimCheck(
                Claim.Type.AddClockings,
                Claim.Action.AddRequest
            )
        }

    /**
     * To determine if user has geo fencing go through list of his claims and check if has at least this claim:
     * - ("MobileClientAllowGeoFencing", "Enabled")
     */
    val geoFencing: Boolean
        get() {
            return claimCheck(Claim.Type.MobileClientAllowGeoFencing, Claim.Action.Enabled)
        }

    /**
     * To determine if user can manage requests privilege go through list of his claims and check if has at least this claim:
     * - ("ApprovalRequests", "Manage")
     */
    val manageRequestsPrivilege: Boolean
        get() {
            // Only the Manage action is checked here. A user holding only ApprovalRequests/View
            // gets false, and Manage does not imply canViewApprovalRequests.
            return  claimCheck(Claim.Type.ApprovalRequests, Claim.Action.Manage)
        }

    /**
     * To determine if user has absence request privilege go through list of his claims and check if has at least one of these:
     * - ("AddAbsences", "Add"), or
     * - ("AddAbsences", "AddRequestAndPreApprove"), or
     * - ("AddAbsences", "AddRequest")
     */
    val addAbsenceRequestPrivilege: Boolean
        get() {
            return  claimCheck(Claim.Type.AddAbsences, Claim.Action.Add) || claimCheck(
                Claim.Type.AddAbsences,
                Claim.Action.AddRequestAndPreApprove
            ) || claimCheck(
                Claim.Type.AddAbsences,
                Claim.Action.AddRequest
            )
        }

    /**
     * To determine if user has show presence privilege go through list of his claims and check if has at least one of these:
     * - ("PresenceView", "Enabled"), or
     * - ("PresenceWidget", "Enabled")
     */
    val showPresencePrivilege: Boolean
        get() {
            // Either claim alone is enough. PresenceView and PresenceWidget are checked as
            // separate types.
            return  claimCheck(Claim.Type.PresenceView, Claim.Action.Enabled) || claimCheck(Claim.Type.PresenceWidget, Claim.Action.Enabled)
        }

    /**
     * To determine if user has add adjustment privilege go through list of his claims and check if has at least one of these:
     * - ("AddAdjustments", "Add"), or
     * - ("AddAdjustments", "AddRequestAndPreApprove"), or
     * - ("AddAdjustments", "AddRequest")
     */
    val addAdjustmentPrivilege: Boolean
        get() {
            return  claimCheck(Claim.Type.AddAdjustments, Claim.Action.Add) || claimCheck(
                Claim.Type.AddAdjustments,
                Claim.Action.AddRequestAndPreApprove
            ) || claimCheck(
                Claim.Type.AddAdjustments,
                Claim.Action.AddRequest
            )
        }

    /**
     * To determine if user has admin absence definitions privilege go through list of his claims and check if has at least one of these:
     * - ("Absence", "Add"), or
     * - ("Absence", "Edit")
     */
    val showAdminAbsenceDefinitionsPrivilege: Boolean
        get() {
            // Add or Edit on Absence both grant the admin view. Delete is not considered.
            return claimCheck(Claim.Type.Absence, Claim.Action.Add) || claimCheck(Claim.Type.Absence, Claim.Action.Edit)
        }

    /**
     * To determine if location is required before clocking go through list of his claims and check if has at least one of these:
     * - ("RequireLocationBeforeClockingEvent", "Enabled")
     */
    val requestLocationOnClocking: Boolean
        get() {
            return  claimCheck(Claim.Type.RequireLocationBeforeClockingEvent, Claim.Action.Enabled)
        }

    /**
     * To determine if user has view approval requests privilege go through list of his claims and check if has at least one of these:
     * - ("ApprovalRequests", "View")
     */
    val canViewApprovalRequests: Boolean
        get() {
            // Checks View only. Manage is tested separately in manageRequestsPrivilege.
            return  claimCheck(Claim.Type.ApprovalRequests, Claim.Action.View)
        }

    /**
     * To determine if user has delete clocking privilege go through list of his claims and check if has at least one of these:
     * - ("EditDeleteClockings", "Delete")
     */
    val canDeleteClockings: Boolean
        get() {
            return  claimCheck(Claim.Type.EditDeleteClockings, Claim.Action.Delete)
        }

    /**
     * To determine if user has delete absence privilege go through list of his claims and check if has at least one of these:
     * - ("EditDeleteAbsences", "Delete")
     */
    val canDeleteAbsences: Boolean
        get() {
            return  claimCheck(Claim.Type.EditDeleteAbsences, Claim.Action.Delete)
        }

    /**
     * To determine if user has delete adjustments privilege go through list of his claims and check if has at least one of these:
     * - ("EditDeleteAdjustments", "Delete")
     */
    val canDeleteAdjustments: Boolean
        get() {
            return  claimCheck(Claim.Type.EditDeleteAdjustments, Claim.Action.Delete)
        }

    /**
     * To determine if user has timelines privilege go through list of his claims and check if has at least one of these:
     * - ("OnePerson", "Enabled")
     */
    val canViewTimelines: Boolean
        get() {
            return  claimCheck(Claim.Type.OnePerson, Claim.Action.Enabled)
        }

    /**
     * To determine if user has history privilege go through list of his claims and check if has at least one of these:
     * - ("EmployeeDay", "Enabled")
     */
    val canViewHistory: Boolean
        get() {
            return  claimCheck(Claim.Type.EmployeeDay, Claim.Action.Enabled)
        }

    /**
     * To determine if user has presence info privilege go through list of his claims and check if has at least one of these:
     * - ("PresenceInfo", "View")
     */
    val hasPresenceInfoPrivilege: Boolean
        get() {
            return  claimCheck(Claim.Type.PresenceInfo, Claim.Action.View)
        }
}
