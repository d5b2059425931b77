/*
 * Gson-mapped absence definition whose display name is translated using its id as the key; only
 * type code 4 counts as allowing partial absence.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.allhours_pro.helpers.translation

data class AbsenceDefinition(
    @SerializedName("Id")
    val id: String,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Type")
    val type: Int,
    @SerializedName("IsAvailableForAdminsOnly")
    val availableForAdminsOnly: Boolean
) {
    val nameLocalized: String get() = this.name.translation(this.id)

    val allowsPartialAbsence: Boolean get() = this.type == 4
}
