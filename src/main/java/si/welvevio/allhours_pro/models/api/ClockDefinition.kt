/*
 * Pairs an event definition id with its name and gets a localized name by passing both to
 * translation.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.allhours_pro.helpers.translation

data class ClockDefinition(@SerializedName("Id") val eventDefinitionId: String, @SerializedName("LocalizedName") val name: String) {
    val nameLocalized: String
        get() = translation(name, eventDefinitionId)
}
