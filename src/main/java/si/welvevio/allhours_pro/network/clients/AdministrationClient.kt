/*
 * Loads approval requests and employee presence for administrators, and submits approve or reject
 * style actions on a single request. The approval methods use the callback style with apiService2
 * and nullable handlers. Employee presence instead calls apiService and returns an RxJava Single,
 * mapped by toApiResponse, so the caller subscribes and gets a Data wrapper rather than a handler
 * callback.
 */
package si.welvevio.allhours_pro.network.clients

import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime
import si.welvevio.allhours_pro.models.api.ApprovalAction
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.UsersPresencePage
import si.welvevio.allhours_pro.models.local.PresenceFilters
import si.welvevio.allhours_pro.network.Data
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.old.NetworkCallback
import si.welvevio.allhours_pro.network.interfaces.ApprovalRequestListResponseHandler
import si.welvevio.allhours_pro.network.interfaces.ApprovalRequestResponseHandler
import si.welvevio.allhours_pro.network.toApiResponse

class AdministrationClient {

    fun getApprovalRequests(eventDefinitionType: Int, responseHandler: ApprovalRequestListResponseHandler?) {
        // The window runs from one month back to two years ahead of now. It is sent as DateTime
        // strings alongside a fixed leading 0 and the caller's type filter.
        val from = DateTime().minusMonths(1).toString()
        val to = DateTime().plusYears(2).toString()
        RestClient.apiService2.getAllApprovalRequests(
            0, from, to, eventDefinitionType
        ).enqueue(object : NetworkCallback<List<ApprovalRequest>> {
            override fun onResponse(responseObject: List<ApprovalRequest>) = responseHandler?.onApprovalRequestListReceived(responseObject) ?: Unit
            override fun onError(error: Error) = responseHandler?.onFailure(error) ?: Unit
        })
    }

    fun updateApprovalRequest(requestId: String, approvalAction: ApprovalAction, responseHandler: ApprovalRequestResponseHandler?) {
        // The request is sent with the action's numeric value. The updated ApprovalRequest from
        // the server goes to the handler.
        RestClient.apiService2.updateApprovalRequest(requestId, approvalAction.value)
            .enqueue(object : NetworkCallback<ApprovalRequest> {
                override fun onResponse(responseObject: ApprovalRequest) = responseHandler?.onApprovalRequestReceived(responseObject) ?: Unit
                override fun onError(error: Error) = responseHandler?.onFailure(error) ?: Unit
            })
    }

    fun getEmployeesPresence(offset: Int, searchString: String?, filters: PresenceFilters?): Single<Data<UsersPresencePage>> {
        // Pages hold 20 rows each. With offset 40, the server skips 40 and returns rows 41–60.
        val paging = mapOf("skipFirstCount" to offset, "takeNextCount" to 20)
        // Empty or whitespace-only text is sent as null.
        val search = if (searchString.isNullOrBlank()) null else searchString
        // Only the first selected view type is used. It falls back to "all" when filters are null
        // or nothing is selected.
        val presenceViewTypeId = filters?.selectedPresenceViewTypeIds?.firstOrNull() ?: "all"
        // Null filters give null here, but an empty selection gives an empty string. For example,
        // ["a","b"] gives "a,b".
        val organizationUnitIds = filters?.selectedOrganizationUnitIds?.joinToString(",")
        val tags = filters?.selectedTags?.joinToString(",")
        return RestClient.apiService.getEmployeesPresence(presenceViewTypeId, organizationUnitIds, tags, 0, search, paging)
            .toApiResponse()
    }
}
