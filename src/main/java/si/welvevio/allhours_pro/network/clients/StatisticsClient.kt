/*
 * Fetches calculations, presence and a single calculation result for the logged-in user.
 * getLatestUserCalculations and getHolidayCalculation return RxJava Singles wrapped by
 * toApiResponse, while getUserCalculations and getPresenceStatus enqueue Retrofit calls and relay
 * results or errors to an optional handler. Each method reads the user id from LoginManager before
 * building its request.
 */
package si.welvevio.allhours_pro.network.clients

import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

import org.joda.time.DateTime

import si.welvevio.allhours_pro.extensions.yearMonthDayForApi
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.models.api.CalculationResult
import si.welvevio.allhours_pro.models.api.Presence
import si.welvevio.allhours_pro.models.api.UserCalculations
import si.welvevio.allhours_pro.network.Data
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.toApiResponse
import si.welvevio.allhours_pro.network.interfaces.PresenceResponseHandler
import si.welvevio.allhours_pro.network.interfaces.UserCalculationsResponseHandler
import si.welvevio.allhours_pro.network.old.NetworkCallback

class StatisticsClient {

    /**
     * Chains two requests: the second service triggers a recalculation, and only after it
     * completes are the calculations for the range fetched; a failed recalculation ends the chain
     * with its error and skips the fetch.
     */
    fun getLatestUserCalculations(
            dateFrom: DateTime,
            dateTo: DateTime = dateFrom
    ): Single<Data<UserCalculations>> {
        // Throws a NullPointerException when no user is logged in, before any request is built.
        val userId = LoginManager.getCurrentUser()!!.id

        val bodyJsonObject = JsonObject().apply {
            // The recalculation's DateTo is today's date, independent of dateFrom and dateTo.
            val dateYMD = DateTime.now().yearMonthDayForApi
            addProperty("DateTo", dateYMD)
        }

        return RestClient
                .apiService2
                .recalculateUserCalculations(userId, bodyJsonObject).andThen(
                RestClient
                        .apiService
                        .rxGetUserCalculations(
                                userId,
                                dateFrom.yearMonthDayForApi,
                                dateTo.yearMonthDayForApi
                        )
        ).toApiResponse()
    }

    /**
     * Callback counterpart of the range fetch, without the recalculation step; results go to
     * onUserCalculationsReceived and errors to onFailure.
     */
    fun getUserCalculations(
            dateFrom: DateTime,
            dateTo: DateTime = dateFrom, // if no dateTo is given, we set it to dateFrom
            responseHandler: UserCalculationsResponseHandler?) {
        val userId = LoginManager.getCurrentUser()!!.id

        RestClient
                .apiService
                .getUserCalculations(
                        userId,
                        dateFrom.yearMonthDayForApi,
                        dateTo.yearMonthDayForApi
                )
                .enqueue(
                        object : NetworkCallback<UserCalculations> {
                            override fun onResponse(responseObject: UserCalculations) {
                                responseHandler?.onUserCalculationsReceived(responseObject)
                            }

                            override fun onError(error: Error) {
                                responseHandler?.onFailure(error)
                            }
                        }
                )
    }

    fun getPresenceStatus(responseHandler: PresenceResponseHandler?) {
        // With no logged-in user the method returns without sending a request and without
        // notifying the handler, so neither callback fires.
        val userId = LoginManager.getCurrentUser()?.id ?: return
        RestClient.apiService.getPresence(userId).enqueue(
                object: NetworkCallback<Presence> {
                    override fun onResponse(responseObject: Presence) {
                        responseHandler?.onPresenceReceived(responseObject)
                    }

                    override fun onError(error: Error) {
                        responseHandler?.onFailure(error)
                    }
                }
        )
    }

    fun getHolidayCalculation(): Single<Data<CalculationResult>> {
        val userId = LoginManager.getCurrentUser()!!.id

        return RestClient.apiService.getUserCalculationValues(
                userId,
                DateTime.now().yearMonthDayForApi,
                27,
                ""
        )
                .map {
                    // Keeps only the first result value; an empty list makes first() throw
                    // NoSuchElementException, which RxJava's map turns into an error for the
                    // Single.
                    it.calculationResultValues.first()
                }.toApiResponse()
    }
}
