package si.welvevio.network

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import si.welvevio.App

/**
 * User can select which API to use in our app. These are currently available apis.
 */
enum class ApiEnvironment {
    Production,
    Release,
    Development,
    Custom;

    /**
     * Enum constants are built when the class initialises. The lazy delegate keeps App.appContext
     * from being touched until a Custom URL is first read.
     */
    private val sp: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(App.appContext) }

    val areUrlsConfigured: Boolean = true

    val apiUrl: String
        get() = when (this) {
            Production -> "https://api4.timetrack.example/api/v1/"
            Release -> "https://rel-api.timetrack.example/api/v1/"
            Development -> "https://dev-api.timetrack.example/api/v1/"
            // Read on every access, so a changed custom URL applies to the next request built. A
            // missing preference falls back to the Production URL.
            Custom -> sp.getString(SP_API_URL, null) ?: "https://api4.timetrack.example/api/v1/"
        }

    val identityServerUrl: String
        get() = when (this) {
            Production -> "https://login.vendor.example/"
            Release -> "https://rel-auth.timetrack.example/"
            Development -> "https://dev-auth.timetrack.example/"
            // A missing custom identity URL falls back to the Production identity server.
            Custom -> sp.getString(SP_IDENTITY_URL, null) ?: "https://login.vendor.example/"
        }

    val authorizationEndpoint: String
        get() = when (this) {
            Production -> "https://login.vendor.example/connect/authorize"
            Release -> "https://rel-auth.timetrack.example/connect/authorize"
            Development -> "https://dev-auth.timetrack.example/connect/authorize"
            Custom -> sp.getString(SP_FORGOT_PASS_URL, null) ?: "https://login.timetrack.example/connect/authorize"
        }

    val tokenEndpoint: String
        get() = when (this) {
            Production -> "https://login.vendor.example/connect/token"
            Release -> "https://rel-auth.timetrack.example/connect/token"
            Development -> "https://dev-auth.timetrack.example/connect/token"
            Custom -> sp.getString(SP_FORGOT_PASS_URL, null) ?: "https://login.timetrack.example/connect/token"
        }

    companion object {
        const val SP_API_URL = "custom_api_url"
        const val SP_IDENTITY_URL = "custom_identity_server_url"
        const val SP_FORGOT_PASS_URL = "custom_forgot_pass_url"
    }
}
