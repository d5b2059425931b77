/*
 * Gson wrapper for a paged API response, generic over the element type it holds.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName

data class Page<T>(
    @SerializedName("PageCount")
    val pageCount: Int,
    @SerializedName("ElementsCount")
    val elementsCount: Int,
    @SerializedName("Elements")
    val elements: List<T>
)
