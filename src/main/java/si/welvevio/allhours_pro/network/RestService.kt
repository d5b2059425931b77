/*
 * Declares the backend's HTTP endpoints as a Retrofit interface that RestClient turns into working
 * services. Relative paths resolve against the base URL of whichever Retrofit instance created the
 * service. Methods returning Single or Completable do nothing until subscribed, while those
 * returning Call must be executed or enqueued by the caller. Nullable query parameters are dropped
 * from the URL when null, and non-null ones always appear.
 */
package si.welvevio.allhours_pro.network

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import si.welvevio.allhours_pro.models.api.AbsenceDefinition
import si.welvevio.allhours_pro.models.api.AbsencePeriodAvailability
import si.welvevio.allhours_pro.models.api.AccessToken
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.Beacon
import si.welvevio.allhours_pro.models.api.ClockDefinition
import si.welvevio.allhours_pro.models.api.ClockEvent
import si.welvevio.allhours_pro.models.api.ClockingStatus
import si.welvevio.allhours_pro.models.api.GeoFenceLocation
import si.welvevio.allhours_pro.models.api.OrganizationUnit
import si.welvevio.allhours_pro.models.api.Page
import si.welvevio.allhours_pro.models.api.Presence
import si.welvevio.allhours_pro.models.api.StringTranslation
import si.welvevio.allhours_pro.models.api.Tag
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.models.api.UserCalculationValues
import si.welvevio.allhours_pro.models.api.UserCalculations
import si.welvevio.allhours_pro.models.api.UsersPresencePage

/**
 * Several endpoints exist in both a Call and a Single form, such as user calculations and
 * presence, so callers can choose callback or Rx style against the same URL.
 */
interface RestService {

    //region user
    @GET("CurrentUser")
    fun getUser(): Single<User>
    //endregion

    //region beacons
    @GET("blebeacons")
    fun getBeacons(): Single<Page<Beacon>>
    //endregion

    //region geofence
    @GET("clockingPointsGeoLocations")
    fun getGeoLocations(): Single<Page<GeoFenceLocation>>
    //endregion

    //region employees
    @GET("CurrentPresence")
    fun getEmployeesPresence(@Query("viewType")
                             viewType: String,
                             @Query("unitIds")
                             orgUnitIds: String?,
                             @Query("tagIds")
                             tagIds: String?,
                             @Query("presenceViewSortedBy")
                             sortOrderType: Int,
                             @Query("searchString")
                             searchString: String?,
                             @QueryMap
                             pagingParams: Map<String, Int>

    ): Single<UsersPresencePage>
    //endregion

    //region localization
    @GET("Presence/PresenceViewFilterTypes")
    fun getPresenceViewFilterTypes(): Single<List<String>>

    /**
     * The locale goes out as the Accept-Language header rather than a query value, so the server
     * picks the language from that header.
     */
    @GET("localization")
    fun getLocalization(@Header("Accept-Language") localeId: String): Single<List<StringTranslation>>

    /**
     * Returns a plain list rather than a Page as beacons and geolocations do, so no paging
     * parameters are sent.
     */
    @GET("OrganizationUnits")
    fun getOrganizationUnits(): Single<List<OrganizationUnit>>

    /**
     * Like organization units, the whole list arrives in one unpaged response.
     */
    @GET("Tags")
    fun getTags(): Single<List<Tag>>
    //endregion

    //region events
    @GET("ClockingDefinitions")
    fun getClockingDefinitions(): Call<List<ClockDefinition>>

    /**
     * Returns a Call, as getClockingDefinitions does, so nothing is sent until the caller executes
     * or enqueues it.
     */
    @GET("AbsenceDefinitions")
    fun getAbsenceDefinitions(): Call<List<AbsenceDefinition>>

    /**
     * A null beaconId leaves BleBeaconId out of the URL; the other three keys are always present.
     */
    @GET("clock")
    fun getClockingStatus(@Query("Latitude")
                          lat: Double,
                          @Query("Longitude")
                          lng: Double,
                          @Query("Accuracy")
                          accuracy: Int,
                          @Query("BleBeaconId")
                          beaconId: String?
    ): Call<ClockingStatus>

    /**
     * The JsonObject body is written as JSON by the Gson converter, and the answer is read as a
     * Page of events even when one event is created.
     */
    @POST("events")
    fun createClockEvent(@Body
                         body: JsonObject
    ): Call<Page<ClockEvent>>

    /**
     * Takes the same body type and returns the same Page shape as createClockEvent, but on the
     * bulk path and as a Single that runs only when subscribed.
     */
    @POST("Clockings/BulkInsert")
    fun insertClockEvent(@Body
                         body: JsonObject
    ): Single<Page<ClockEvent>>

    /**
     * Delete/undo clocking event
     * @param eventId Clocking event ID
     */
    @DELETE("events/UndoClockEvent/{eventId}")
    fun deleteEvent(@Path("eventId")
                    eventId: String
    ): Call<ClockEvent>
    //endregion

    //region calculations
    @GET("UserCalculations/{userId}")
    fun rxGetUserCalculations(@Path("userId")
                              userId: String,
                              @Query("dateFrom")
                              dateFrom: String,
                              @Query("dateTo")
                              dateTo: String
    ): Single<UserCalculations>

    /**
     * Same endpoint and parameters as rxGetUserCalculations; both date strings are sent exactly as
     * the caller formats them.
     */
    @GET("UserCalculations/{userId}")
    fun getUserCalculations(
            @Path("userId")
            userId: String,
            @Query("dateFrom")
            dateFrom: String,
            @Query("dateTo")
            dateTo: String
    ): Call<UserCalculations>

    /**
     * timeEventIds travels as one query value, so any set of ids must already be encoded into that
     * string; resultType is sent as an integer code.
     */
    @GET("userCalculations/{userId}/CalculationValues")
    fun getUserCalculationValues(
            @Path("userId")
            userId: String,
            @Query("date")
            date: String,
            @Query("calculationResultTypeCode")
            resultType: Int,
            @Query("timeEventIds")
            timeEventIds: String
    ): Single<UserCalculationValues>

    /**
     * The Completable ignores any response body and only signals whether the call succeeded; the
     * trailing slash stays part of the path.
     */
    @POST("UserCalculations/{userId}/Recalculate/")
    fun recalculateUserCalculations(
            @Path("userId")
            userId: String,
            @Body body: JsonObject
    ): Completable
    //endregion

    //region absences
    @GET("presence/{userId}?provideCurrentBalance=true")
    fun getPresence(@Path("userId")
                    userId: String
    ): Call<Presence>

    /**
     * The query provideCurrentBalance=true is fixed in the path, so every call asks for the
     * current balance.
     */
    @GET("presence/{userId}?provideCurrentBalance=true")
    fun rxGetPresence(@Path("userId")
                      userId: String
    ): Single<Presence>

    /**
     * The response is read as a raw JsonArray instead of a model type, so callers parse its
     * elements themselves.
     */
    @POST("Absences/Bulk")
    fun addAbsenceRequest(@Body
                          jsonObject: JsonObject
    ): Call<JsonArray>

    /**
     * Void discards the body, so success is judged from the response status alone; the path is the
     * approval-request resource, keyed by requestId.
     */
    @DELETE("ApprovalRequests/{requestId}")
    fun deleteAbsenceRequest(@Path("requestId")
                             requestId: String
    ): Call<Void>

    /**
     * All four parameters are non-null, so every query key is always sent, with periodOptions as
     * an integer code.
     */
    @GET("Absences/Availability")
    fun checkAbsencePeriodAvailability(@Query("userId")
                                       userId: String,
                                       @Query("periodOptions")
                                       periodOptions: Int,
                                       @Query("dateFrom")
                                       periodFrom: String,
                                       @Query("dateTo")
                                       periodTo: String
    ): Call<AbsencePeriodAvailability>
    //endregion

    //region approval requests
    @GET("ApprovalRequests/Personal")
    fun getPersonalApprovalRequests(@Query("dateFrom")
                                    from: String,
                                    @Query("dateTo")
                                    to: String,
                                    @Query("eventDefinitionType")
                                    eventDefinitionType: Int
    ): Call<List<ApprovalRequest>>

    /**
     * Differs from getPersonalApprovalRequests by its path and the extra requestStatus filter
     * code.
     */
    @GET("ApprovalRequests")
    fun getAllApprovalRequests(@Query("requestStatus")
                               requestStatus: Int,
                               @Query("dateFrom")
                               from: String,
                               @Query("dateTo")
                               to: String,
                               @Query("eventDefinitionType")
                               eventDefinitionType: Int
    ): Call<List<ApprovalRequest>>

    /**
     * The approval action is passed as a query value, and no request body is sent.
     */
    @PUT("ApprovalRequests/{requestId}")
    fun updateApprovalRequest(@Path("requestId")
                              requestId: String,
                              @Query("approvalAction")
                              approvalAction: Int
    ): Call<ApprovalRequest>
    //endregion

    //region auth
    @FormUrlEncoded
    @POST("connect/token")
    fun refreshAccessToken(@Header("Authorization")
                           authHeader: String,
                           @FieldMap
                           map: Map<String, String>
    ): Call<AccessToken>
    //endregion
}
