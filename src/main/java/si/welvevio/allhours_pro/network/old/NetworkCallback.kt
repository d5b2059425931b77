/*
 * Retrofit callback that turns HTTP outcomes into two hooks: onResponse for a body and onError for
 * an Error. On success it delivers the body, then stores it in the network cache if checkCache
 * registered that GET URL. A 401 logs the user out and restarts at the splash screen without
 * calling onError. A 500 extracts the server's ExceptionMessage. Other codes and transport
 * failures become Error objects through the companion helpers.
 */
package si.welvevio.allhours_pro.network.old

import android.content.Context
import android.content.Intent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonParser
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.gson
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.views.splash.SplashActivity
import si.welvevio.allhours_pro.helpers.Constants

interface NetworkCallback<T> : Callback<T> {

    fun onResponse(responseObject: T)
    fun onError(error: Error)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        when {
            response.isSuccessful -> {
                @Suppress("UNCHECKED_CAST")
                onResponse(response.body() as T)
                cacheIfNeeded(call, response)
            }
            // No onError here; the user is logged out and sent back to the splash screen instead.
            response.code() == 401 -> handleUnauthorizedError()
            response.code() == 500 -> {
                try {
                    val jsonObject = JsonParser()
                        .parse(response.errorBody()?.string())?.asJsonObject
                    // A missing key or a non-JSON body throws and is caught below, which falls
                    // back to the default message.
                    val exceptionMessage = jsonObject?.get("ExceptionMessage")!!.asString
                    handleInternalServerError(exceptionMessage)
                } catch (ex: Exception) {
                    handleInternalServerError()
                }
            }
            else -> onError(response.parseError())
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        onError(call.prepareFailureError(t))
    }

    private fun cacheIfNeeded(call: Call<T>, response: Response<T>) {
        if (!call.request().isGet()) {
            return
        }

        // Only URLs registered by checkCache are written, so a call is cached only if checkCache
        // ran on it before its response arrived.
        if (!NetworkCaching.shouldCache(call.request().url().toString())) {
            return
        }

        val responseObject: T? = response.body()

        if (responseObject != null) {
            val prefs =
                App.appContext.getSharedPreferences(Constants.SharedPreferences.NETWORK_CACHE, Context.MODE_PRIVATE)
            val value: String = gson.toJson(responseObject)
            // apply() writes asynchronously, and the key uses the same format as checkCache's read
            // so the next read finds it.
            prefs.edit().putString(
                NetworkCaching.keyForUrl(call.request().url().toString()),
                value
            ).apply()
        }
    }

    companion object {
        fun Response<*>?.parseError(): Error {
            val retrofit = RestClient.retrofit
            val converter: Converter<ResponseBody?, Error> =
                retrofit.responseBodyConverter(Error::class.java, arrayOfNulls(0))
            // Starts from the HTTP code, or -1 when there is no response; the converter may
            // replace it with the server's own error body.
            var error = Error(code = this?.code() ?: -1)
            if (this != null) {
                try {
                    error = errorBody()?.let { converter.convert(it) } ?: error
                } catch (ignored: IOException) {
                }
            }
            return error
        }

        fun Call<*>?.prepareFailureError(t: Throwable): Error {
            val isConnectionProblem =
                t is SocketTimeoutException || t is ConnectException || t is UnknownHostException
            // A code of 0 marks connection problems (timeout, refused connection, unresolved host)
            // so callers can tell them apart from other failures, which get -1.
            val errorCode = if (isConnectionProblem) 0 else -1
            val exceptionMessage = App.appContext.getString(
                if (isConnectionProblem) R.string.network_problem else R.string.general_error
            )
            return Error(exceptionMessage, code = errorCode)
        }

        fun handleUnauthorizedError() {
            LoginManager.logOut()
            FirebaseCrashlytics.getInstance().log("User cleared due to unautorized error 401.")

            // Return to the splash activity in a fresh task.
            val context: Context = App.appContext
            val intent = Intent(context, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Needed because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun handleInternalServerError(
        exceptionMessage: String =
            "Error while processing your request. Please try again later."
    ) {
        // Every 500 is reported with code 500, whether or not the server supplied a message.
        onError(Error(exceptionMessage, code = 500))
    }
}
