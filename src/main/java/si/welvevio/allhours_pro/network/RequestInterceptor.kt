/*
 * Sends each request on with the stored token's header value as Authorization.
 */
package si.welvevio.allhours_pro.network

import okhttp3.Interceptor
import okhttp3.Response
import si.welvevio.allhours_pro.helpers.LoginManager

/**
 * Adds the stored access token to every API request.
 */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // With no stored token the request goes out unchanged.
        val token = LoginManager.getAccessToken() ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", token.headerValue).build())
    }
}
