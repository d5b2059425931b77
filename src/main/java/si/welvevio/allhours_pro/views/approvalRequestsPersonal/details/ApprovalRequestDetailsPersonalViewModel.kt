/*
 * Holds one approval request for the personal details screen and derives what that screen shows
 * from it. passArguments must run first: it reads the request from the Bundle, and every derived
 * property and the delete call read it back from the StateFlow. Deletion goes through
 * AbsenceClient, whose callback posts either a one-shot deleted flag or an error to LiveData.
 */
package si.welvevio.allhours_pro.views.approvalRequestsPersonal.details

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.extensions.isAfterToday
import si.welvevio.allhours_pro.helpers.SingleLiveEvent
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.ApprovalStatus
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.AbsenceClient
import si.welvevio.allhours_pro.network.interfaces.EmptyResponseHandler

class ApprovalRequestDetailsPersonalViewModel : ViewModel() {

    // Properties
    private val _approvalRequest = MutableStateFlow<ApprovalRequest?>(null)
    val approvalRequest: StateFlow<ApprovalRequest?>
        get() = _approvalRequest

    private val _approvalDeleted = SingleLiveEvent<Boolean>()
    val approvalDeleted: LiveData<Boolean> get() = _approvalDeleted

    private val _showError = SingleLiveEvent<Error>()
    val showError: LiveData<Error> get() = _showError

    val showPartialInfo: Boolean
        get() {
            // A missing request or a null isPartial both count as not partial.
            return approvalRequest.value?.isPartial == true
        }

    private val client = AbsenceClient()

    /**
     * The as? cast leaves the request null when the extra is absent or is not an ApprovalRequest,
     * so the derived properties fall back to their defaults.
     */
    fun passArguments(args: Bundle) {

        // Handle approval request
        _approvalRequest.value = args.getSerializable("extraApproval") as? ApprovalRequest
    }

    val partialText: String
        get() {
            // Joins the formatted partial start and end times with " - " between them.
            return StringBuilder()
                .append(approvalRequest.value?.partialTimeFrom?.getTimeString())
                .append(" - ")
                .append(approvalRequest.value?.partialTimeTo?.getTimeString())
                .toString()
        }

    val showDeleteButton: Boolean
        get() {

            // If approval request status is pending, show
            val status = approvalRequest.value?.status
            if (status == ApprovalStatus.Pending) {
                return true
            }
            // A request that is not pending shows the button only when its periodStart is after
            // today; for example, an approved request starting tomorrow gives true and one that
            // started yesterday gives false.
            approvalRequest.value?.periodStart?.let {
                return it.isAfterToday
            }
            return false
        }

    // Networking
    fun deleteApprovalRequest() {
        // The !! relies on passArguments having set a request. postValue delivers the result to
        // observers on the main thread, whatever thread the handler runs on.
        client.deleteApprovalRequest(approvalRequest.value!!.id, object : EmptyResponseHandler {
            override fun onSuccess() = _approvalDeleted.postValue(true)
            override fun onFailure(error: Error) = _showError.postValue(error)
        })
    }
}
