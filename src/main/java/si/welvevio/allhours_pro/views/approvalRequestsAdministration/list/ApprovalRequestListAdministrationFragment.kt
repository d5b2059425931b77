/*
 * Shows one page of approval requests limited to a set of statuses, leaving loading, selection and
 * approve or reject actions to a RequestAdministration. The administration holds the shared
 * request list and error. refreshData reads them, keeps this page's statuses, sorts newest first
 * and then shows the list, an error or an empty state. Row taps and actions from the adapter go
 * back through the listener methods. onCreate has to run before the view is built, so that a
 * restored page has its statuses and administration set.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_approval_requests.*

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.dpToPx
import si.welvevio.allhours_pro.models.api.ApprovalAction
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.ApprovalStatus
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters.ApprovalSortFilter

class ApprovalRequestListAdministrationFragment : Fragment(), ApprovalRequestActionListener {

    companion object {
        /**
         * The fields set here are lost when the system recreates the fragment, and onCreate then
         * refills only those that are still null.
         */
        fun createInstance(
            approvalStatusList: List<ApprovalStatus>,
            requestAdministration: RequestAdministration,
        ): ApprovalRequestListAdministrationFragment {
            val fragment = ApprovalRequestListAdministrationFragment()
            fragment.approvalStatusList = approvalStatusList
            fragment.requestAdministration = requestAdministration
            // Kept in the arguments too, for the page that the system restores after a rotation.
            fragment.arguments = Bundle().apply { putSerializable(ARG_STATUSES, ArrayList(approvalStatusList)) }
            return fragment
        }

        private const val ARG_STATUSES = "approvalStatusList"
    }

    private var approvalStatusList: List<ApprovalStatus>? = null
    private var requestAdministration: RequestAdministration? = null
    /**
     * Holds the last sort passed to refreshData and stays null until the first call, so the first
     * refresh always scrolls to the top.
     */
    private var currentSortFilter: ApprovalSortFilter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored page takes its statuses from the arguments and its administration from the
        // screen that holds it.
        @Suppress("UNCHECKED_CAST")
        approvalStatusList = approvalStatusList ?: arguments?.getSerializable(ARG_STATUSES) as List<ApprovalStatus>?
        requestAdministration = requestAdministration ?: parentFragment as? RequestAdministration
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_approval_requests, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        // The list stays hidden behind the loading state until refreshData decides what to show.
        stateView.showLoadingState()
        stateView.onRetry = {
            requestAdministration?.loadApprovalRequests()
        }

        recyclerView.visibility = View.GONE
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context!!)
        // Attaches a listener that was assigned before the view existed. Before the view exists,
        // the setter's safe call on recyclerView does nothing.
        scrollListener?.let {
            recyclerView.addOnScrollListener(it)
        }

        swipeRefreshLayout.setOnRefreshListener {
            requestAdministration?.loadApprovalRequests()
        }
        // Moves the end position of the refresh spinner 100 dp down.
        swipeRefreshLayout.setProgressViewOffset(false, 0, dpToPx(context!!, 100.0))
    }

    var scrollListener: RecyclerView.OnScrollListener? = null
        set(value) {
            field = value
            recyclerView?.addOnScrollListener(value!!)
        }

    private val adapter = ApprovalRequestsRecyclerAdapter(this)

    private fun showRequests(requests: List<ApprovalRequest>) {
        stateView.hide()
        recyclerView.visibility = View.VISIBLE
        adapter.requests = requests
    }

    private fun showError(error: Error) {
        stateView.showErrorState(error)
        recyclerView.visibility = View.GONE
    }

    private fun showEmptyState() {
        // Only a page whose statuses include Pending gets the checkmark icon. Other pages pass 0
        // instead of a drawable.
        val isPending = approvalStatusList?.contains(ApprovalStatus.Pending) == true

        stateView.showEmptyState(
            getString(R.string.requests_administration_empty),
            getString(R.string.tap_to_refresh),
            if (isPending) R.drawable.ic_checkmark else 0
        )
        stateView.hideRetryText()
        recyclerView.visibility = View.GONE
    }

    /**
     * Both listener callbacks do nothing when no administration is set.
     */
    override fun onApprovalSelected(approvalRequest: ApprovalRequest) {
        requestAdministration?.onApprovalSelected(approvalRequest)
    }

    override fun onApprovalRequestAction(
        approvalRequest: ApprovalRequest,
        approvalAction: ApprovalAction
    ) {
        requestAdministration?.updateApprovalRequest(approvalRequest, approvalAction)
    }

    fun refreshData(sortFilter: ApprovalSortFilter) {
        // Stops the swipe spinner whatever the result turns out to be.
        swipeRefreshLayout.isRefreshing = false

        // Drops every request whose status is outside this page's statuses, and drops all of them
        // if the list is null. For example, with Period, a request whose period starts later sorts
        // above one that starts earlier.
        val approvalRequests = requestAdministration?.requests
            ?.filter { approvalStatusList?.contains(it.status) ?: false }
            ?.sortedByDescending {
                when (sortFilter) {
                    ApprovalSortFilter.Period -> it.periodStart
                    ApprovalSortFilter.LatestChange -> it.modifiedOn
                }
            }

        val requests = approvalRequests ?: listOf()
        // A non-empty list is shown even when an error is stored, so the error appears only when
        // nothing matches.
        when {
            requests.isNotEmpty() -> showRequests(requests)
            requestAdministration?.error != null -> showError(requestAdministration?.error!!)
            else -> showEmptyState()
        }

        // Scroll back to the top when the sort order changes
        if (currentSortFilter != sortFilter) {
            currentSortFilter = sortFilter
            recyclerView.scrollToPosition(0)
        }
    }
}
