/*
 * Describes a geofence mapped by Gson: a circle around a latitude and longitude with a radius,
 * linked to a clocking point. Its display name is localized through translation, keyed by the raw
 * name and the id.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.allhours_pro.helpers.translation

data class GeoFenceLocation(
        @SerializedName("Id") val id: String,
        @SerializedName("Name") private val name: String,
        @SerializedName("Latitude") val lat: Double,
        @SerializedName("Longitude") val lng: Double,
        @SerializedName("Radius") val radius: Double,
        @SerializedName("ClockingPointId") val clockingPointId: String
) {
    /**
     * Translated again on every read. The raw name stays private, so callers only see it through
     * this property.
     */
    val nameLocalized: String
        get() = translation(name, id)

    // clockingPointId is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance never equals an instance of a subclass.
        if (javaClass != other?.javaClass) return false

        other as GeoFenceLocation

        if (id != other.id) return false
        if (name != other.name) return false
        if (lat != other.lat) return false
        if (lng != other.lng) return false
        return radius == other.radius
    }

    /**
     * Combines the same five fields as equals, so locations that are equal also share a hash code.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lng.hashCode()
        result = 31 * result + radius.hashCode()
        return result
    }

    override fun toString(): String {
        // Leaves out radius and clockingPointId.
        return "Id = $id\nName = $name\nLatitude = $lat\nLongitude = $lng\n"
    }
}
