/*
 * Used for requests with no body to deliver, so it signals only success or failure.
 */
package si.welvevio.allhours_pro.network.interfaces

interface EmptyResponseHandler : BaseResponseHandler {
    fun onSuccess()
}
