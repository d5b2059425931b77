/*
 * Carries a request's AdditionalData object: the applier's and approver's comments plus integer
 * and time values, all kept as strings.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ApprovalRequestAdditionalData(
        @SerializedName("AppliersComment") val appliersComment: String,
        @SerializedName("ApproversComment") val approversComment: String,
        @SerializedName("IntegerValue") val integerValue: String,
        @SerializedName("TimeValue") val timeValue: String
) : Serializable
