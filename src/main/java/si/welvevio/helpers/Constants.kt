/*
 * Holds network, auth and preference-file constants. The active API environment is read from
 * stored network settings each time it is accessed.
 */
package si.welvevio.helpers

import android.content.Context

import si.welvevio.App
import si.welvevio.network.ApiEnvironment

object Constants {

    object Network {
        /**
         * The two flavors use different separators in the client id.
         */
        val CLIENT_ID_API = if (BuildFlavor.isTimeAndSpace) "ro_client" else "ro.client"
        const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"
        const val CLIENT_ID_OAUTH = "pkce_mobile_client"

        val ACTIVE_ENVIRONMENT: ApiEnvironment
            get() {
                val name = App.getAppContext().getSharedPreferences(SharedPreferences.NETWORK_SETTINGS, Context.MODE_PRIVATE)
                    .getString("activeEnvironment", null) ?: ApiEnvironment.Production.name
                // An unknown stored name makes valueOf throw, and that case falls back to
                // Production, the same result as having no stored value.
                return try {
                    ApiEnvironment.valueOf(name)
                } catch (e: Exception) {
                    ApiEnvironment.Production
                }
            }
    }

    object Auth {
        const val CLIENT_ID = "pkce_mobile_client"
        const val SCOPE = "openid profile api offline_access"
        const val PROMPT = "login"
    }

    object SharedPreferences {
        const val LOGIN = "login"
        const val NETWORK_SETTINGS = "api" // Global
        const val NETWORK_CACHE = "networkPreferences"
    }
}
