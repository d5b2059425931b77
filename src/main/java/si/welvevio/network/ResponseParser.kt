/*
 * Converts Retrofit responses and thrown request failures into NetworkResponse and Error values.
 * asNetworkResponse accepts an empty successful body only when the expected type is Unit. It reads
 * a 500 error body as JSON and returns early. Other error codes, including 401 after
 * handleUnauthorizedError runs, go through parseError. prepareFailureError handles exceptions
 * raised before any response exists.
 */
package si.welvevio.network

import com.google.gson.JsonObject
import java.io.IOException
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response
import si.welvevio.App
import si.welvevio.R
import si.welvevio.helpers.gson
import si.welvevio.helpers.handleUnauthorizedError
import si.welvevio.models.local.Error
import si.welvevio.network.responseCallAdapter.NetworkResponse

/**
 * Turns API responses and request failures into [NetworkResponse] and [Error] values.
 */
object ResponseParser {

    @Suppress("UNCHECKED_CAST")
    internal fun <T> Response<T>.asNetworkResponse(successType: Type): NetworkResponse<T> {
        if (isSuccessful) {
            // Retrofit gives a null body for successful responses with no content, for example a
            // 204. That counts as success only when the caller expects Unit; any other type
            // becomes a failure.
            val body = body() ?: return if (successType == Unit::class.java) {
                // The unchecked cast holds because successType was just checked to be Unit.
                NetworkResponse.Success(Unit as T)
            } else {
                NetworkResponse.Failure(Error(message = "Empty response body"))
            }

            return NetworkResponse.Success(body)
        } else {
            // No return in this branch, so a 401 still falls through to parseError below after the
            // unauthorized handling runs.
            if (code() == 401) {
                handleUnauthorizedError()
            } else if (code() == 500) {
                // A 500 response returns here and never reaches parseError. ExceptionMessage is
                // preferred over error when both fields are present.
                return try {
                    val json = errorBody()?.string()
                    val jsonObject =
                        gson.fromJson(json, JsonObject::class.java)

                    when {
                        jsonObject.has("ExceptionMessage") -> {
                            NetworkResponse.Failure(Error(message = jsonObject["ExceptionMessage"].asString))
                        }
                        jsonObject.has("error") -> {
                            NetworkResponse.Failure(Error(message = jsonObject["error"].asString))
                        }
                        else -> {
                            NetworkResponse.Failure(Error())
                        }
                    }
                } catch (ex: Exception) {
                    // Catches any exception from this parse, such as a missing body (Gson returns
                    // null for null input, so has() throws), malformed JSON, or a non-string
                    // field. Each of these yields a blank Error.
                    NetworkResponse.Failure(Error())
                }
            }

            return NetworkResponse.Failure(parseError(this))
        }
    }

    /**
     * Starts with an Error holding only the HTTP code, or -1 for a null response. A non-null
     * result from Retrofit's Error converter replaces it entirely, so the code survives only if
     * the converted body sets one.
     */
    fun parseError(response: Response<*>?): Error {
        val converter: Converter<ResponseBody, Error> =
            RestClient.retrofit.responseBodyConverter(
                Error::class.java,
                arrayOfNulls<Annotation>(0)
            )
        var error = Error(code = response?.code() ?: -1)
        // Only IOException is caught here; any other converter exception propagates to the caller.
        try {
            val error2: Error? = response?.errorBody()?.let {
                converter.convert(it)
            }
            if (error2 != null) {
                error = error2
            }
        } catch (e: IOException) {
            // keep the error built from the response code
        }
        return error
    }

    /**
     * If [t] is a timeout, connection or unknown host exception, it means it is a network exception,
     * thus app is unable to connect to internet.
     */
    fun prepareFailureError(t: Throwable): Error {
        val isNetworkException: Boolean = t is SocketTimeoutException || t is
                ConnectException || t is UnknownHostException

        // A code of 0 marks a connectivity failure (timeout, refused connection, unresolved host);
        // -1 marks everything else.
        val errorCode = if (isNetworkException) 0 else -1

        val message: String = if (isNetworkException) {
            App.appContext.getString(R.string.network_problem)
        } else {
            App.appContext.getString(R.string.general_error)
        }

        return Error(message, code = errorCode)
    }
}
