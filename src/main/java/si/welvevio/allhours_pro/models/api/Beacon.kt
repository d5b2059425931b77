/*
 * Holds one beacon record read from the API through Gson, mapping its JSON keys to fields that
 * also link it to a clocking point. A distance field set after parsing sits outside the
 * constructor, so equality and hashing use only the parsed fields. The display name is found by
 * passing the raw name and the id to translation.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import si.welvevio.allhours_pro.helpers.translation

data class Beacon(
        @SerializedName("Id")
        val id: String,
        @SerializedName("Name")
        private var name: String,
        @SerializedName("MacAddress")
        val macAddress: String?,
        @SerializedName("IBeaconUuid")
        val uuid: String,
        @SerializedName("IBeaconMajor")
        val major: String,
        @SerializedName("IBeaconMinor")
        val minor: String,
        @SerializedName("ClockingPointId")
        val clockingPointId: String
)
{
    /**
     * Starts at Double.MAX_VALUE, so a beacon that has not been measured counts as farther away
     * than any beacon with a finite distance.
     */
    var distance: Double = Double.MAX_VALUE
    val nameLocalized: String
        get() = translation(name, id)

    // distance is left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Beacon

        if (id != other.id) return false
        if (name != other.name) return false
        if (macAddress != other.macAddress) return false
        if (uuid != other.uuid) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        if (clockingPointId != other.clockingPointId) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same seven fields that equals compares, with a multiplier of 31, so beacons
        // that are equal get equal hashes; a null macAddress adds 0.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (macAddress?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + clockingPointId.hashCode()
        return result
    }
}
