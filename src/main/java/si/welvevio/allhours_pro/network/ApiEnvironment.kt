/*
 * Enum that picks which backend the app talks to. Production, Release and Development map to fixed
 * API and identity-server URLs. Custom reads its URLs from the network settings SharedPreferences
 * and falls back to the Production values when nothing is stored.
 */
package si.welvevio.allhours_pro.network

import android.content.Context
import android.content.SharedPreferences
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.helpers.Constants

/**
 * User can select which API to use in our app. These are currently available apis.
 */
enum class ApiEnvironment {
    Production,
    Release,
    Development,
    Custom;

    /**
     * Opened lazily, on first access for each constant. Only the Custom branches read it, so the
     * other constants never touch App.appContext.
     */
    private val sp: SharedPreferences by lazy {
        App.appContext.getSharedPreferences(Constants.SharedPreferences.NETWORK_SETTINGS, Context.MODE_PRIVATE)
    }

    val areUrlsConfigured: Boolean = true

    val apiUrl: String
        get() = when (this) {
            Production -> "https://api4.timetrack.example/api/v1/"
            Release -> "https://rel-api.timetrack.example/api/v1/"
            Development -> "https://dev-api.timetrack.example/api/v1/"
            // getString returns null when no custom URL has been saved, so an unset Custom behaves
            // like Production for the v1 API, and for apiUrl2 as well.
            Custom -> sp.getString(SP_API_URL, null) ?: "https://api4.timetrack.example/api/v1/"
        }

    /** The second API version's base URL, beside apiUrl's v1. */
    val apiUrl2: String
        get() = apiUrl.replace("/v1/", "/v2/")

    val identityServerUrl: String
        get() = when (this) {
            Production -> "https://login.vendor.example/"
            Release -> "https://rel-auth.timetrack.example/"
            Development -> "https://dev-auth.timetrack.example/"
            Custom -> sp.getString(SP_IDENTITY_URL, null) ?: "https://login.vendor.example/"
        }

    val authorizationEndpoint: String
        get() = when (this) {
            Production -> "https://login.vendor.example/connect/authorize"
            Release -> "https://rel-auth.timetrack.example/connect/authorize"
            Development -> "https://dev-auth.timetrack.example/connect/authorize"
            // Built by plain concatenation, so a stored identity URL without a trailing slash
            // would join "connect/authorize" directly onto its last path segment.
            Custom -> identityServerUrl + "connect/authorize"
        }

    val tokenEndpoint: String
        get() = when (this) {
            Production -> "https://login.vendor.example/connect/token"
            Release -> "https://rel-auth.timetrack.example/connect/token"
            Development -> "https://dev-auth.timetrack.example/connect/token"
            // Same concatenation rule as the authorize endpoint: the stored URL needs its trailing
            // slash.
            Custom -> identityServerUrl + "connect/token"
        }

    companion object {
        /**
         * Preference keys under which Custom looks up its saved URLs.
         */
        const val SP_API_URL = "custom_api_url"
        const val SP_IDENTITY_URL = "custom_identity_server_url"
        const val SP_FORGOT_PASS_URL = "custom_forgot_pass_url"
    }
}
