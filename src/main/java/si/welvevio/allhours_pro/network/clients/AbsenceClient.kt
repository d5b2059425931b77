/*
 * Wraps the absence-related endpoints of RestClient.apiService2 and passes each result to a
 * nullable, caller-supplied handler interface. Every method builds its request, queues it
 * asynchronously through a NetworkCallback, and sends success to a handler-specific method and
 * failure to onFailure. The handler can be null; the call still runs and its result is dropped.
 * The two methods that need the current user stop before any request when LoginManager has no
 * user, and their handler is never called. Absence definitions can also arrive from a cache,
 * through onReadFromCache.
 */
package si.welvevio.allhours_pro.network.clients

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.joda.time.DateTime
import si.welvevio.allhours_pro.extensions.yearMonthDayForApi
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.models.api.AbsenceDefinition
import si.welvevio.allhours_pro.models.api.AbsencePeriodAvailability
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.interfaces.AbsenceDefinitionListResponseHandler
import si.welvevio.allhours_pro.network.interfaces.AbsencePeriodAvailabilityResponseHandler
import si.welvevio.allhours_pro.network.interfaces.ApprovalRequestListResponseHandler
import si.welvevio.allhours_pro.network.interfaces.EmptyResponseHandler
import si.welvevio.allhours_pro.network.old.NetworkCallback
import si.welvevio.allhours_pro.network.old.checkCache
import si.welvevio.allhours_pro.views.newApprovalRequest.AbsencePeriodOptionType

class AbsenceClient {

    /**
     * The query covers now minus two years and one day through now plus one year. Both dates are
     * sent as full DateTime strings. The third argument, 2, is passed through as is.
     */
    fun getAbsenceRequestList(responseHandler: ApprovalRequestListResponseHandler?) {
        RestClient.apiService2.getPersonalApprovalRequests(
            DateTime().minusYears(2).minusDays(1).toString(),
            DateTime().plusYears(1).toString(),
            2
        ).enqueue(object : NetworkCallback<List<ApprovalRequest>> {
            // Both callbacks must return Unit. The Elvis fallback keeps that true when the handler
            // is null.
            override fun onResponse(responseObject: List<ApprovalRequest>) = responseHandler?.onApprovalRequestListReceived(responseObject) ?: Unit
            override fun onError(error: Error) = responseHandler?.onFailure(error) ?: Unit
        })
    }

    fun deleteApprovalRequest(id: String, responseHandler: EmptyResponseHandler?) {
        RestClient.apiService2.deleteAbsenceRequest(id).enqueue(object : NetworkCallback<Void?> {
            // The Void body is ignored. Any successful response counts as success.
            override fun onResponse(responseObject: Void?) = responseHandler?.onSuccess() ?: Unit
            override fun onError(error: Error) = responseHandler?.onFailure(error) ?: Unit
        })
    }

    fun getAbsenceDefinitions(responseHandler: AbsenceDefinitionListResponseHandler?) {
        val call = RestClient.apiService2.getAbsenceDefinitions()
        val type = object : TypeToken<List<AbsenceDefinition>>() {}.type
        // The Gson TypeToken keeps the generic List<AbsenceDefinition> type, which erasure would
        // otherwise lose. checkCache uses it to read cached data, which its lambda passes to
        // onReadFromCache. The network request is still queued on the call that checkCache
        // returns, so the handler may hear from both paths.
        call.checkCache(type) { responseHandler?.onReadFromCache(it) }
            .enqueue(object : NetworkCallback<List<AbsenceDefinition>> {
                override fun onResponse(responseObject: List<AbsenceDefinition>) = responseHandler?.onAbsenceDefinitionListReceived(responseObject) ?: Unit
                override fun onError(error: Error) = responseHandler?.onFailure(error) ?: Unit
            })
    }

    fun addAbsenceRequest(
        absenceDefinitionId: String,
        from: DateTime,
        to: DateTime,
        isPartial: Boolean,
        periodOption: AbsencePeriodOptionType,
        comment: String?,
        overrideHolidayAbsence: Boolean?,
        responseHandler: EmptyResponseHandler?
    ) {
        // If nobody is logged in, the method returns at once. No request is sent and the handler
        // gets no callback.
        val userId = LoginManager.getCurrentUser()?.id ?: return

        val body = JsonObject()
        body.addProperty("UserId", userId)
        body.addProperty("AbsenceDefinitionId", absenceDefinitionId)
        body.addProperty("Origin", 1)
        body.addProperty("IsAuthentic", true)
        // PeriodFrom and PeriodTo use the yearMonthDayForApi form. The partial-time fields below
        // use the full DateTime string of the same values.
        body.addProperty("PeriodFrom", from.yearMonthDayForApi)
        body.addProperty("PeriodTo", to.yearMonthDayForApi)
        // A null comment becomes a JSON null under Gson's addProperty rather than an omitted key.
        body.addProperty("Comment", comment)
        body.addProperty("PeriodOptions", periodOption.value)
        body.addProperty("IsPartial", isPartial)
        // The exact time range is sent only for partial absences. Otherwise the server gets only
        // the day range and the period option.
        if (isPartial) {
            body.addProperty("PartialTimeFrom", from.toString())
            body.addProperty("PartialTimeTo", to.toString())
        }
        // The key is left out entirely when the flag is null, so the server can tell an omitted
        // flag from an explicit false.
        overrideHolidayAbsence?.let { body.addProperty("OverrideHolidayAbsence", it) }

        RestClient.apiService2.addAbsenceRequest(body).enqueue(object : NetworkCallback<JsonArray> {
            // The returned JsonArray is discarded. Callers are told only that the request
            // succeeded.
            override fun onResponse(responseObject: JsonArray) = responseHandler?.onSuccess() ?: Unit
            override fun onError(error: Error) = responseHandler?.onFailure(error) ?: Unit
        })
    }

    fun checkAbsencePeriodAvailability(
        periodOption: AbsencePeriodOptionType,
        periodFrom: DateTime,
        periodTo: DateTime,
        responseHandler: AbsencePeriodAvailabilityResponseHandler?
    ) {
        // This follows the same early return as addAbsenceRequest. Both dates are sent in the
        // day-only form.
        val userId = LoginManager.getCurrentUser()?.id ?: return
        RestClient.apiService2.checkAbsencePeriodAvailability(
            userId, periodOption.value, periodFrom.yearMonthDayForApi, periodTo.yearMonthDayForApi
        ).enqueue(object : NetworkCallback<AbsencePeriodAvailability> {
            override fun onResponse(responseObject: AbsencePeriodAvailability) = responseHandler?.onAbsencePeriodAvailabilityReceived(responseObject) ?: Unit
            override fun onError(error: Error) = responseHandler?.onFailure(error) ?: Unit
        })
    }
}
