/*
 * Describes a node in an organization-unit tree that Gson reads from JSON, plus a display name.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.allhours_pro.helpers.translation

open class OrganizationUnit(
    @SerializedName("Id")
    var id: String = "",
    @SerializedName("Name")
    var name: String = "",
    @SerializedName("ParentOrganizationUnitId")
    var parentOrganizationUnitId: String? = null
) {
    /**
     * Not stored: each read calls translation again with the current name and id.
     */
    val nameLocalized: String
        get() = translation(name, id)
}
