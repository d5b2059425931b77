package si.welvevio.allhours_pro.network

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import si.welvevio.allhours_pro.helpers.Constants
import si.welvevio.allhours_pro.helpers.LoginManager

/**
 * On a 401 refreshes the access token once with the refresh token and retries the request. When
 * the refresh fails the 401 reaches the caller, which logs out (NetworkCallback, Data.error).
 */
class RequestAuthenticator : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.priorResponse() != null) return null
        val token = LoginManager.getAccessToken() ?: return null
        val refreshed = try {
            RestClient.cleanClient(Constants.Network.ACTIVE_ENVIRONMENT.identityServerUrl)
                .refreshAccessToken(
                    Credentials.basic(Constants.Network.CLIENT_ID, Constants.Network.CLIENT_SECRET),
                    mapOf(
                        "grant_type" to "refresh_token",
                        "refresh_token" to token.refreshToken,
                        "client_id" to Constants.Network.CLIENT_ID
                    )
                ).execute().body()
        } catch (e: Exception) {
            null
        } ?: return null
        LoginManager.setAccessToken(refreshed)
        return response.request().newBuilder().header("Authorization", refreshed.headerValue).build()
    }
}
