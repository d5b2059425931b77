/*
 * Loads the user's own approval requests and holiday calculation and exposes them as state flows
 * for a UI to collect. Requests arrive through an AbsenceClient callback and are sorted newest
 * start first. Success and failure both clear the loading and refreshing flags, and a failure sets
 * only the error flow, so the previous list stays in place. The holiday figure comes from an
 * RxJava subscription whose handle is kept and disposed in onCleared.
 */
package si.welvevio.allhours_pro.views.approvalRequestsPersonal.list

import androidx.lifecycle.ViewModel

import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.CalculationResult
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.AbsenceClient
import si.welvevio.allhours_pro.network.clients.StatisticsClient
import si.welvevio.allhours_pro.network.interfaces.ApprovalRequestListResponseHandler

class ApprovalRequestListPersonalViewModel : ViewModel() {
    private var disposable: Disposable? = null

    private val _requests = MutableStateFlow<List<ApprovalRequest>>(emptyList())
    private val _calculationResult = MutableStateFlow<CalculationResult?>(null)
    private val _requestsError = MutableStateFlow<Error?>(null)
    private val _isRefreshing = MutableStateFlow(false)
    /**
     * Starts true, so collectors see a loading state even before loadAbsenceRequests is first
     * called.
     */
    private val _isLoading = MutableStateFlow(true)

    private val absenceClient = AbsenceClient()
    private val statisticsClient = StatisticsClient()

    val requests: StateFlow<List<ApprovalRequest>> get() = _requests
    val calculationResult: StateFlow<CalculationResult?> get() = _calculationResult
    val requestsError: StateFlow<Error?> get() = _requestsError
    val isRefreshing: StateFlow<Boolean> get() = _isRefreshing
    val isLoading: StateFlow<Boolean> get() = _isLoading

    fun loadAbsenceRequests() {
        _isLoading.value = true
        
        absenceClient.getAbsenceRequestList(object : ApprovalRequestListResponseHandler {
            override fun onApprovalRequestListReceived(approvalRequests: List<ApprovalRequest>?) {
                _isRefreshing.value = false
                _isLoading.value = false
                
                // Sort requests by descending start date
                val sortedRequests = approvalRequests!!.sortedByDescending { it.periodStart }
                _requests.value = sortedRequests
            }

            override fun onFailure(error: Error) {
                _isRefreshing.value = false
                _isLoading.value = false
                _requestsError.value = error
            }
        })
    }

    fun loadVacationCountInfo() {
        disposable = statisticsClient.getHolidayCalculation()
            .subscribe { data ->
                data.responseObject?.let {
                    _calculationResult.value = it
                }
            }
    }

    fun refresh() {
        // Raised before loading, so it stays true until either callback of loadAbsenceRequests
        // clears it.
        _isRefreshing.value = true
        loadAbsenceRequests()
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
        disposable = null
    }
}
