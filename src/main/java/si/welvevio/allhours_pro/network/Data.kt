package si.welvevio.allhours_pro.network

import retrofit2.HttpException
import si.welvevio.allhours_pro.network.old.NetworkCallback
import si.welvevio.allhours_pro.network.old.NetworkCallback.Companion.parseError
import si.welvevio.allhours_pro.network.old.NetworkCallback.Companion.prepareFailureError

/**
 * A response for Rx callers: either the object or the error, never both.
 */
class Data<T>(val responseObject: T? = null, val networkError: Error? = null) {

    companion object {
        fun <T> success(responseObject: T): Data<T> = Data(responseObject = responseObject)

        /**
         * A 401 logs out and returns to the sign-in, as NetworkCallback does, unless
         * [ignoreUnauthorizedError] is set.
         */
        fun <T> error(throwable: Throwable, ignoreUnauthorizedError: Boolean = false): Data<T> {
            val response = (throwable as? HttpException)?.response()
            if (response?.code() == 401 && !ignoreUnauthorizedError) {
                NetworkCallback.handleUnauthorizedError()
            }
            val error = if (response != null) response.parseError() else null.prepareFailureError(throwable)
            return Data(networkError = error)
        }
    }
}
