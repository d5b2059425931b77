/*
 * Serializable Gson-mapped token response that builds the authorization header value and reads a
 * tenant id claim from the JWT access token.
 */
package si.welvevio.allhours_pro.models.api

import com.auth0.android.jwt.JWT
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AccessToken(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("token_type")
    val tokenType: String = "Bearer",
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("expires_in")
    val expiresIn: String
) : Serializable {
    /**
     * Joins type and token with one space, so the default type and token abc give "Bearer abc".
     */
    val headerValue get() = "$tokenType $accessToken"

    /**
     * Decodes accessToken as a JWT and returns its tenantId claim as a string, or null if there is
     * none.
     */
    fun decodeTenantId(): String? {
        val jwt = JWT(accessToken)
        val tenantId = jwt.getClaim("tenantId")
        return tenantId.asString()
    }
}
