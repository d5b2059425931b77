/*
 * Describes one clock button from the API, with an event definition, an icon, an enabled flag and
 * colour data, and gets its shown title by passing the raw title and the definition id to
 * translation.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.allhours_pro.helpers.translation

data class ClockButtonData(
        @SerializedName("EventDefinitionId")
        val eventDefinitionId: String,
        @SerializedName("Title")
        private val title: String,
        @SerializedName("IconId")
        val iconId: String,
        @SerializedName("Enabled")
        val enabled: Boolean,

        @SerializedName("Color")
        val colorData: ColorData
) {
    val titleLocalized: String
        get() = translation(title, eventDefinitionId)
}
