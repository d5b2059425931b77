/*
 * Wraps a Retrofit call so that results come back as a successful Response carrying a
 * NetworkResponse. Both execute and enqueue hand the raw Response to
 * ResponseParser.asNetworkResponse together with the success body type. When enqueue gets a
 * transport failure, it turns the throwable into NetworkResponse.Failure. Cancel and the state
 * queries go straight to the backing call.
 */
package si.welvevio.network.responseCallAdapter

import java.lang.reflect.Type

import okhttp3.Request

import okio.Timeout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import si.welvevio.network.ResponseParser

internal class NetworkResponseCall<T : Any>(
    private val backingCall: Call<T>,
    private val successBodyType: Type
) : Call<NetworkResponse<T>> {
    /**
     * Clones the backing call and keeps the same body type, so the copy can run on its own.
     */
    override fun clone(): Call<NetworkResponse<T>> = NetworkResponseCall(backingCall.clone(), successBodyType)

    override fun execute(): Response<NetworkResponse<T>> = Response.success(with(ResponseParser) { backingCall.execute().asNetworkResponse(successBodyType) })
    override fun enqueue(callback: Callback<NetworkResponse<T>>) = synchronized(this) {
        backingCall.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                callback.onResponse(
                    this@NetworkResponseCall,
                    Response.success(with(ResponseParser) { response.asNetworkResponse(successBodyType) })
                )
            }

            // Callers of enqueue never receive onFailure; a thrown error arrives through
            // onResponse as a Failure value.
            override fun onFailure(call: Call<T>, throwable: Throwable) {
                callback.onResponse(
                    this@NetworkResponseCall,
                    Response.success(NetworkResponse.Failure(ResponseParser.prepareFailureError(throwable)))
                )
            }
        })
    }

    override fun isExecuted(): Boolean = synchronized(this) { backingCall.isExecuted }
    override fun cancel() = synchronized(this) { backingCall.cancel() }
    override fun isCanceled(): Boolean = synchronized(this) { backingCall.isCanceled }
    override fun request(): Request = backingCall.request()
    override fun timeout(): Timeout = backingCall.timeout()
}
