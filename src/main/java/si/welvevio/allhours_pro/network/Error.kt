package si.welvevio.allhours_pro.network

import com.google.gson.annotations.SerializedName

/**
 * An API or connection error: the API's message, its error text, the HTTP code (0 for a
 * connection problem, -1 when unknown) and, for sign-in errors, AppAuth's error type.
 */
data class Error(
    @SerializedName(value = "Message", alternate = ["message", "ExceptionMessage"])
    val message: String? = null,
    @SerializedName(value = "error_description", alternate = ["Error", "error"])
    val error: String? = null,
    val code: Int = -1,
    val type: Int? = null
)
