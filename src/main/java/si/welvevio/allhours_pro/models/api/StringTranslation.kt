/*
 * Carries one translated text from the API, mapped by Gson. It holds the entity guid and field it
 * belongs to, the ISO language and the translation.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName

data class StringTranslation(
    @SerializedName("EntityGuid")
    val entityGuid: String,
    @SerializedName("Field")
    val field: String,
    @SerializedName("ISOLanguage")
    val iSOLanguage: String,
    @SerializedName("Id")
    val id: String,
    @SerializedName("Translation")
    val translation: String
)
