/*
 * Maps one clock event from the API through Gson, with a UTC timestamp, a local timestamp and a
 * creation time as DateTime values, plus the user, the event definition, the origin code, a
 * deleted flag and a comment. The shown name comes from passing the raw definition name and the
 * definition id to translation.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import si.welvevio.allhours_pro.helpers.translation

data class ClockEvent(
        @SerializedName("Id")
        val id: String,
        @SerializedName("TimeStamp")
        val timeStamp: DateTime,
        @SerializedName("TimeStampLocalTime")
        val localTimeStamp: DateTime,
        @SerializedName("UserId")
        val userId: String,
        @SerializedName("EventDefinitionId")
        val definitionId: String,
        @SerializedName("EventDefinitionName")
        private val name: String,
        @SerializedName("Deleted")
        val deleted: Boolean,
        @SerializedName("EventOriginId")
        val originId: Int,
        @SerializedName("Comment")
        val comment: String,
        @SerializedName("DateCreated")
        val created: DateTime)
{
    /**
     * Uses definitionId rather than the event id as the translation key, so every event of the
     * same definition gets the same localized name.
     */
    val nameLocalized: String
        get() = translation(name, definitionId)
}
