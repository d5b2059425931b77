package si.welvevio.allhours_pro.helpers

import android.content.Context
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.network.ApiEnvironment

object Constants {
    object Auth {
        const val CLIENT_ID: String = "pkce_mobile_client"
        const val REDIRECT_URI: String = "allhours://auth-callback"
        /**
         * In OpenID Connect, offline_access asks for a refresh token and prompt=login forces the
         * user to sign in again.
         */
        const val SCOPE: String = "openid profile api offline_access"
        const val PROMPT: String = "login"
    }

    /**
     * Static network config: client credentials for OpenIdConnect token endpoint.
     */
    object Network {
        const val CLIENT_ID: String = "pkce_mobile_client"

        /**
         * Client secret used for OpenIdConnect token endpoint authentication.
         */
        const val CLIENT_SECRET: String = "<CLIENT_SECRET>"

        /** The currently-active [ApiEnvironment] as persisted in SharedPrefs. */
        val ACTIVE_ENVIRONMENT: ApiEnvironment
            get() {
                // The value is read again on every access, so changing the stored setting takes
                // effect at once.
                val prefs = App.appContext.getSharedPreferences(
                    SharedPreferences.NETWORK_SETTINGS, Context.MODE_PRIVATE
                )
                val stored = prefs.getString(
                    "activeEnvironment",
                    null
                ) ?: ApiEnvironment.Production.name
                // A missing key or a stored name that is no longer an enum constant falls back to
                // Production instead of throwing.
                return try {
                    ApiEnvironment.valueOf(stored)
                } catch (e: Exception) {
                    ApiEnvironment.Production
                }
            }
    }

    /**
     * App-wide SharedPreferences file names.
     */
    object SharedPreferences {
        const val USER: String = "login"
        const val NETWORK_SETTINGS: String = "api"
        const val NETWORK_CACHE: String = "networkPreferences"
        const val CACHE: String = "cache"
    }
}
