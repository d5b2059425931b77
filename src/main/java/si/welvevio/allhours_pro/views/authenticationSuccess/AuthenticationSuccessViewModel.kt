/*
 * Completes an AppAuth login. It reads the authorization response or exception from the redirect
 * intent, exchanges the code for tokens, and stores them through LoginManager. It then loads
 * localization and the current user before signalling the screen. Control passes from
 * handleAuthenticationResult to the token request callback, then to an RxJava chain whose
 * subscription is disposed in onCleared. Failures are reported through the error event, and
 * success ends as true on appUserReady.
 */
package si.welvevio.allhours_pro.views.authenticationSuccess

import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.rxjava3.disposables.Disposable

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.Localization
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.SingleLiveEvent
import si.welvevio.allhours_pro.models.api.AccessToken
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.MetaClient
import si.welvevio.allhours_pro.network.clients.UserClient

/**
 * All parameters have defaults, so Kotlin also emits a no-argument constructor, which the default
 * view model factory needs.
 */
class AuthenticationSuccessViewModel(
    private val loginManager: LoginManager = LoginManager,
    private val userClient: UserClient = UserClient(),
    private val metaClient: MetaClient = MetaClient()
) : ViewModel() {

    private var disposable: Disposable? = null

    private val _appUserReady = SingleLiveEvent<Boolean>()
    private val _error = SingleLiveEvent<Error>()

    val appUserReady: LiveData<Boolean> get() = _appUserReady
    val error: LiveData<Error> get() = _error

    fun handleAuthenticationResult(context: Context, intent: Intent) {
        val response = AuthorizationResponse.fromIntent(intent)
        val error = AuthorizationException.fromIntent(intent)

        // A missing response is treated as failure whether or not an exception came with it, and
        // postError falls back to the general error text when the exception is null too.
        if (response != null) {
            performTokenRequest(context, response)
        } else {
            postError(error)
        }
    }

    private fun performTokenRequest(context: Context, authResponse: AuthorizationResponse) {
        val authService = AuthorizationService(context)
        // A service is created for each call and disposed inside the callback once the exchange
        // has answered, whether it succeeded or failed.
        authService.performTokenRequest(authResponse.createTokenExchangeRequest()) { response, error ->
            authService.dispose()
            if (response != null) {
                saveToken(response)
                loadUserData()
            } else {
                postError(error)
            }
        }
    }

    private fun postError(exception: AuthorizationException? = null) {
        exception?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        // Example: a null exception gives the general_error string and a null type.
        val message = exception?.localizedMessage ?: App.appContext.getString(R.string.general_error)
        _error.value = Error(message, type = exception?.type)
    }

    private fun saveToken(tokenResponse: TokenResponse) {
        val accessToken = AccessToken(
            accessToken = tokenResponse.accessToken!!,
            tokenType = tokenResponse.tokenType!!,
            refreshToken = tokenResponse.refreshToken!!,
            expiresIn = tokenResponse.accessTokenExpirationTime!!.toString()
        )
        loginManager.setAccessToken(accessToken)
    }

    private fun loadUserData() {
        // Localization is fetched and applied first, and only then is the user requested, so the
        // subscriber sees only the user response.
        disposable = metaClient
            .getLocalization()
            .flatMap { localizationResponse ->
                Localization.handleApiResponse(localizationResponse)
                userClient.getUser()
            }.subscribe { data ->
                if (data.responseObject != null) {
                    loginManager.setCurrentUser(data.responseObject)
                    _appUserReady.value = true
                } else if (data.networkError != null) {
                    _error.value = data.networkError
                }
            }
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }
}
