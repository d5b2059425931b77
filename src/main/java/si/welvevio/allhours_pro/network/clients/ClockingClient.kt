/*
 * Sends clock-event requests for the logged-in user: undoing, creating and inserting events,
 * reading clocking status and loading clock definitions. Callback methods enqueue a Retrofit call
 * and relay the NetworkCallback result or error to an optional handler, while insertEvent returns
 * an RxJava Single wrapped by toApiResponse. Methods that build events read the user id from
 * LoginManager, so a user must be logged in first.
 */
package si.welvevio.allhours_pro.network.clients

import android.location.Location

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import io.reactivex.rxjava3.core.Single

import org.joda.time.DateTime

import retrofit2.Call

import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.models.api.ClockDefinition
import si.welvevio.allhours_pro.models.api.ClockEvent
import si.welvevio.allhours_pro.models.api.ClockingStatus
import si.welvevio.allhours_pro.models.api.Page
import si.welvevio.allhours_pro.network.Data
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.toApiResponse
import si.welvevio.allhours_pro.network.interfaces.ClockDefinitionListResponseHandler
import si.welvevio.allhours_pro.network.interfaces.ClockEventResponseHandler
import si.welvevio.allhours_pro.network.interfaces.ClockEventsPageResponseHandler
import si.welvevio.allhours_pro.network.interfaces.ClockingStatusResponseHandler
import si.welvevio.allhours_pro.network.old.NetworkCallback
import si.welvevio.allhours_pro.network.old.checkCache

class ClockingClient {

    /**
     * Passes the ClockEvent returned by the delete to the handler; with a null handler the request
     * is fire-and-forget.
     */
    fun undoEvent (eventId: String, responseHandler: ClockEventResponseHandler?) {
        RestClient.apiService.deleteEvent(eventId)
                .enqueue(object:NetworkCallback<ClockEvent> {
                    override fun onResponse(responseObject: ClockEvent) {
                        responseHandler?.onClockEventReceived(responseObject)
                    }

                    override fun onError(error: Error) {
                        responseHandler?.onFailure(error)
                    }

                })
    }

    fun createEvent(
            eventId: String,
            clockingPointId: String?,
            location: Location?,
            beaconId: String?,
            timeStamp: DateTime?,
            comment: String?,
            responseHandler: ClockEventsPageResponseHandler?): Call<*> {

        // Throws a NullPointerException before any request is built if no user is logged in.
        val userId = LoginManager.getCurrentUser()!!.id

        // The body is {"Events": [event]}, holding exactly one event object.
        val requestJsonObject = JsonObject().apply {
            val eventJsonArray = JsonArray().apply {
                val eventJson = JsonObject().apply {
                    addProperty("userId", userId)
                    addProperty("eventDefinitionId", eventId)
                    addProperty("EventOriginId", 4)
                    // Gson's addProperty stores a null value as JSON null, so a missing timeStamp,
                    // comment or clocking point is still sent as an explicit null key.
                    addProperty("timeStamp", timeStamp?.toString())
                    addProperty("comment", comment)
                    addProperty("ClockingPointId", clockingPointId)
                    // Location keys, including accuracy, are added only for a non-null location
                    // and are otherwise left out rather than sent as null.
                    location?.let {
                        addProperty("latitude", location.latitude)
                        addProperty("longitude", location.longitude)
                        addProperty("accuracy", 100)
                    }
                    beaconId?.let {
                        addProperty("BleBeaconId", beaconId)
                    }
                }
                add(eventJson)
            }
            add("Events", eventJsonArray)
        }
        val call = RestClient.apiService.createClockEvent(requestJsonObject)
        call.enqueue(object: NetworkCallback<Page<ClockEvent>>{
            override fun onResponse(responseObject: Page<ClockEvent>) {
                responseHandler?.onClockEventsPageReceived(responseObject)
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error)
            }
        })

        // Returning the already enqueued call lets the caller keep or cancel it.
        return call
    }

    /**
     * Returns the service's Single mapped by toApiResponse; a missing user throws an Exception
     * directly from this method, not as an error inside the Single.
     */
    fun insertEvent(
            eventId: String,
            timeStamp: DateTime,
            comment: String?): Single<Data<Page<ClockEvent>>>  {
        // GET USER ID
        val userId = LoginManager.getCurrentUser()?.id ?: throw Exception("Client expects a User.")

        val requestJsonObject = JsonObject().apply {
            addProperty("Authentic", false)
            addProperty("ClockingDefinitionId", eventId)
            addProperty("Origin", 1)
            // PeriodFrom and PeriodTo both take timeStamp, so the period starts and ends at the
            // same instant, e.g. 08:00 to 08:00.
            addProperty("PeriodFrom", timeStamp.toString())
            addProperty("PeriodTo", timeStamp.toString())
            addProperty("PeriodOptions", 1)
            addProperty("UserId", userId)
            addProperty("Comment", comment)
        }

        return RestClient.apiService.insertClockEvent(requestJsonObject).toApiResponse()
    }

    fun getClockingStatus(
            location: Location?,
            beaconId: String?,
            responseHandler: ClockingStatusResponseHandler?): Call<*> {
        // Without a location the request is still sent, with both coordinates as 0.0; beaconId is
        // passed on even when null.
        val latitude = location?.latitude ?: 0.0
        val longitude = location?.longitude ?: 0.0
        val call = RestClient.apiService.getClockingStatus(latitude, longitude, 100, beaconId)
        call.enqueue(object: NetworkCallback<ClockingStatus> {
            override fun onResponse(responseObject: ClockingStatus) {
                responseHandler?.onClockingStatusReceived(responseObject)
            }

            override fun onError(error: Error) {
                responseHandler?.onFailure(error)
            }
        })
        return call
    }

    fun getClockingDefinitions(responseHandler: ClockDefinitionListResponseHandler?) {

        val cacheRequest = RestClient.apiService.getClockingDefinitions()

        // The anonymous TypeToken subclass keeps the generic List<ClockDefinition> type that
        // erasure would drop, so checkCache gets the full type.
        val type = object : TypeToken<List<ClockDefinition>>() {}.type
        // Whatever checkCache gives the lambda goes to onReadFromCache; the call it returns is
        // then enqueued and its result goes to onClockDefinitionListReceived, giving separate
        // callbacks for cached and fetched lists.
        cacheRequest.checkCache(type) {
            responseHandler?.onReadFromCache(it)
        }.enqueue(
                object : NetworkCallback<List<ClockDefinition>> {
                    override fun onResponse(responseObject: List<ClockDefinition>) {
                        responseHandler?.onClockDefinitionListReceived(responseObject)
                    }

                    override fun onError(error: Error) {
                        responseHandler?.onFailure(error)
                    }
                }
        )

    }
}
