/*
 * Holds red, green, blue and alpha values mapped by Gson, and turns them into an Android color
 * int.
 */
package si.welvevio.allhours_pro.models.api

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class ColorData(
        @SerializedName("Red") val red: Int,
        @SerializedName("Green") val green: Int,
        @SerializedName("Blue") val blue: Int,
        @SerializedName("Alpha") val alpha: Int
) {

    /**
     * Color.rgb makes the color fully opaque, so the alpha field has no effect here.
     */
    val color: Int
        get() = Color.rgb(red, green, blue)
}
