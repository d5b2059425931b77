/*
 * Loads approval requests for administrators through the client and shows them on three tab pages
 * split by status: pending, approved or pre-approved, and rejected. The fragment keeps the shared
 * list and the last error in its RequestAdministration properties. A new list, a failure, an
 * updated request or a sort change all end in refreshData, which passes the current sort chip
 * value to each page. A change of the type chip reloads from the client instead. One scroll
 * listener, shared by every page, slides the filter bar out of view when content scrolls down and
 * back when it scrolls up.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.list

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_requests_administration.*
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.models.api.ApprovalAction
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.ApprovalStatus
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.AdministrationClient
import si.welvevio.allhours_pro.network.interfaces.ApprovalRequestListResponseHandler
import si.welvevio.allhours_pro.network.interfaces.ApprovalRequestResponseHandler
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.details.ApprovalRequestDetailsAdministrationActivity
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters.ApprovalFiltersView
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters.ApprovalSortFilter
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters.ApprovalTypeFilter
import si.welvevio.allhours_pro.views.common.filterChip.Filter

/**
 * Creates and manages fragments that display approval request for administration
 * depending on the status of the approval requests.
 */
class AdministrationFragment : Fragment(), ApprovalRequestListResponseHandler, RequestAdministration
{
    // Exposed to the pages through RequestAdministration. It stays null until the first response
    // arrives and is replaced whole on each reload.
    override var requests: MutableList<ApprovalRequest>? = null
    // Set when a load fails and cleared when a list arrives; the pages are refreshed in both
    // cases.
    override var error: Error? = null

    private val client: AdministrationClient = AdministrationClient()
    // Captured after the first layout, so showFiltersView can return the bar to its laid-out
    // position.
    private var initialFiltersY = 0f
    private var initialTabsY = 0f
    // Lets repeated scroll events in the same direction skip starting a new animation.
    private var areFiltersHidden = false

    // Built lazily on first use by the adapter or refreshData. The order must match getPageTitle:
    // index 0 is pending, 1 is approved, 2 is rejected.
    private val fragments: Array<ApprovalRequestListAdministrationFragment> by lazy {
        arrayOf(
            ApprovalRequestListAdministrationFragment.createInstance(
                listOf(ApprovalStatus.Pending),
                this
            ).apply {
                scrollListener = this@AdministrationFragment.scrollListener
            },
            ApprovalRequestListAdministrationFragment.createInstance(
                listOf(ApprovalStatus.Approved, ApprovalStatus.PreApproved),
                this
            ).apply {
                scrollListener = this@AdministrationFragment.scrollListener
            },
            ApprovalRequestListAdministrationFragment.createInstance(
                listOf(ApprovalStatus.Rejected),
                this
            ).apply {
                scrollListener = this@AdministrationFragment.scrollListener
            }
        )
    }

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // A dy of zero or less means scrolling up or no vertical move. For example, dy = -12
            // shows the bar and dy = 8 hides it.
            val show = dy <= 0
            showFiltersView(show)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_requests_administration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initNavigation()
        setUpFiltersView()
        // Runs after setUpFiltersView because loadApprovalRequests reads the type chip from
        // filtersView.
        loadApprovalRequests()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == APPROVAL_DETAILS_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // The details screen returns the changed request under "extraApproval". It replaces
            // the stale copy in the shared list.
            val approvalRequest = data?.getSerializableExtra("extraApproval") as ApprovalRequest
            requestUpdated(approvalRequest)
        }
    }

    private fun initNavigation()
    {
        // With three pages, a limit of 2 keeps both other pages alive from any selected page, so
        // refreshData reaches every page.
        viewPager.offscreenPageLimit = 2

        viewPager.adapter = createAdapter()
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun refreshData()
    {
        // Every page is refreshed with the same sort value taken from the chip.
        val sortFilter = filtersView.sortChip.currentValue as ApprovalSortFilter
        for (fragment in fragments)
        {
            fragment.refreshData(sortFilter)
        }
    }

    private fun setUpFiltersView()
    {
        // A type change needs new data from the server. A sort change only reorders the data
        // already held, so it just refreshes the pages.
        filtersView.setFilterChangedListener { filter ->
            when (filter)
            {
                is ApprovalTypeFilter -> loadApprovalRequests()
                is ApprovalSortFilter -> refreshData()
            }
        }

        // post defers the read until after layout, so y holds the laid-out position. The safe call
        // covers a view that is gone by then.
        filtersView.post {
            initialFiltersY = filtersView?.y ?: 0f
        }

        tabLayout.post {
            initialTabsY = tabLayout?.y ?: 0f
        }
    }

    private fun showFiltersView(show: Boolean)
    {
        // Returns early when the bar is already in the requested state. For example, a false
        // hidden flag with show true means the bar is already visible.
        if (areFiltersHidden != show) return

        areFiltersHidden = !show
        val y = when (show)
        {
            true ->  initialFiltersY
            // Moves the bar above the top edge by its own height; a height of 120 gives y = -120.
            false -> -filtersView.height.toFloat()
        }

        filtersView.animate()
            .y(y)
            .setDuration(100)
            .start()
    }

    override fun loadApprovalRequests()
    {
        val approvalType = filtersView.approvalTypeChip.currentValue
            as ApprovalTypeFilter?
        val filterType = approvalType?.type ?: 0

        client.getApprovalRequests(filterType, this)
    }

    override fun onApprovalSelected(approvalRequest: ApprovalRequest)
    {
        val intent = ApprovalRequestDetailsAdministrationActivity.createIntent(
            requireContext(),
            approvalRequest,
            true
        )
        startActivityForResult(intent, APPROVAL_DETAILS_REQUEST_CODE)
    }

    override fun updateApprovalRequest(approvalRequest: ApprovalRequest, approvalAction: ApprovalAction)
    {
        client.updateApprovalRequest(
            approvalRequest.id,
            approvalAction,
            object : ApprovalRequestResponseHandler
            {
                // As with the list, a response that arrives after the fragment is gone is dropped.
                override fun onApprovalRequestReceived(approvalRequest: ApprovalRequest?) {
                    if (approvalRequest != null && isAdded) requestUpdated(approvalRequest)
                }

                override fun onFailure(error: Error) {
                    if (isAdded) Dialogs.showErrorDialog(requireContext(), error.message)
                }
            }
        )
    }

    private fun requestUpdated(updatedRequest: ApprovalRequest) {
        // Finds the last entry with the same id. takeIf turns -1 (not found) into null, so an
        // unknown request or a null list changes nothing.
        val index = requests?.indexOfLast { it.id == updatedRequest.id }?.takeIf { it >= 0 }
        if (index != null) {
            requests?.removeAt(index)
            // The new copy goes to the end of the list, and the pages are then refreshed with the
            // current sort chip value.
            requests?.add(updatedRequest)
            refreshData()
        }
    }

    override fun onApprovalRequestListReceived(approvalRequests: List<ApprovalRequest>?)
    {
        // Drops a response that arrives after the fragment is detached.
        if (!isAdded) return

        error = null
        // Copied into a mutable list so requestUpdated can swap entries. A null response leaves
        // requests null.
        requests = approvalRequests?.toMutableList()
        refreshData()
    }

    override fun onFailure(error: Error)
    {
        if (!isAdded) return

        this.error = error
        refreshData()
    }

    private fun createAdapter(): FragmentPagerAdapter?
    {
        return object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            // A page restored with this screen (after a rotation) is the one shown, so it takes
            // the new page's place.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                (super.instantiateItem(container, position) as ApprovalRequestListAdministrationFragment).also {
                    if (it !== fragments[position]) fragments[position] = it.apply { scrollListener = this@AdministrationFragment.scrollListener }
                }

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> getString(R.string.requests_administration_pending)
                    1 -> getString(R.string.requests_administration_approved)
                    2 -> getString(R.string.requests_administration_rejected)
                    else -> throw Exception("Unexpected page title in view pager adapter.")
                }
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out results from the details screen.
         */
        private const val APPROVAL_DETAILS_REQUEST_CODE = 1
    }
}
