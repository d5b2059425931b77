/*
 * Answers whether a user is logged in and starts an OAuth authorization-code login through
 * AppAuth. startAuthentication builds three things from the active environment's endpoints and the
 * auth constants: the service configuration, the authorization request, and a Custom Tab in the
 * toolbar colour. It passes these to AuthorizationService together with a PendingIntent aimed at
 * AuthenticationSuccessActivity, which is where the flow returns.
 */
package si.welvevio.allhours_pro.views.splash

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.Constants
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.views.authenticationSuccess.AuthenticationSuccessActivity
import java.util.Locale

class SplashViewModel(
    private val loginManager: LoginManager = LoginManager
) : ViewModel() {

    /**
     * Any non-null current user from LoginManager counts as logged in.
     */
    fun isUserLoggedIn() = (loginManager.getCurrentUser() != null)

    fun startAuthentication(context: Context) {
        val authService = AuthorizationService(context)

        val authorizationServiceConfiguration = AuthorizationServiceConfiguration(
            Uri.parse(Constants.Network.ACTIVE_ENVIRONMENT.authorizationEndpoint),
            Uri.parse(Constants.Network.ACTIVE_ENVIRONMENT.tokenEndpoint))

        // Response type CODE returns an authorization code, not tokens. UI locales take the
        // device's language code, for example "en".
        val authorizationRequest = AuthorizationRequest
            .Builder(
                authorizationServiceConfiguration,
                Constants.Auth.CLIENT_ID,
                ResponseTypeValues.CODE,
                Uri.parse(Constants.Auth.REDIRECT_URI))
            .setScope(Constants.Auth.SCOPE)
            .setPrompt(Constants.Auth.PROMPT)
            .setUiLocales(Locale.getDefault().language)
            .build()

        val customTabsIntent = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder()
                .setNavigationBarColor(ContextCompat.getColor(context, R.color.toolbar))
                .setToolbarColor(ContextCompat.getColor(context, R.color.toolbar))
                .build())
            .build()

        // From Android 12 (API S) a PendingIntent must declare its mutability. The mutable flag
        // lets AppAuth add the authorization response to the intent before sending it.
        val pendingFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE
        else 0

        // Request code 0 and a fixed target mean repeated calls reuse the same PendingIntent.
        authService.performAuthorizationRequest(
            authorizationRequest,
            PendingIntent.getActivity(
                context,
                0,
                Intent(context, AuthenticationSuccessActivity::class.java),
                pendingFlag),
            customTabsIntent)
        // The browser is open; the service's connection to it is no longer needed.
        authService.dispose()
    }

}
