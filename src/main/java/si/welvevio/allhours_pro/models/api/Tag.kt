/*
 * Models a tag with an id, a name and a color, defaulting to empty strings and -1.
 * getNameLocalized passes the name through translation keyed by the id.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.allhours_pro.helpers.translation

open class Tag (

    @SerializedName("Id")
    var id: String = "",
    @SerializedName("Name")
    var name: String = "",
    @SerializedName("Color")
    var color: Int = -1

) {

    fun getNameLocalized(): String {
        return name.translation(id)
    }
}
