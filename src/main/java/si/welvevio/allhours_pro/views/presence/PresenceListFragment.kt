/*
 * Shows a paged, searchable list of user presences backed by PresenceListViewModel. A
 * ConcatAdapter puts the search bar above the presence rows. The fragment observes the view
 * model's list, error and loading LiveData and switches the UIStateView between loading, empty,
 * error and hidden. Each resume reloads the list and hooks up search, and each pause clears the
 * drawer menu. The paging adapter calls back through PagingInterface to ask for further pages and
 * whether to show an error.
 */
package si.welvevio.allhours_pro.views.presence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.android.synthetic.main.fragment_presence_list.*

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.drawerActivity
import si.welvevio.allhours_pro.extensions.hideKeyboardIfPossible
import si.welvevio.allhours_pro.models.api.UserPresence
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.views.common.SearchBarAdapter
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.paging.BasePagingAdapter
import si.welvevio.allhours_pro.views.presence.filters.PresenceFiltersFragment

class PresenceListFragment: Fragment(), BasePagingAdapter.PagingInterface {
    private val viewModel: PresenceListViewModel by viewModels<PresenceListViewModel>()

    /**
     * Both adapters belong to the fragment instance rather than its view, so they outlive a view
     * rebuild and are reattached in initUI.
     */
    private var searchAdapter = SearchBarAdapter()
    private var listAdapter = PresenceListAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_presence_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        initData()
    }

    override fun onResume() {
        super.onResume()
        drawerActivity?.showPresenceListMenu({
            openFilters()
        })
        // true is used on resume, pull-to-refresh and filter changes; false is used for retry and
        // next page, which continue the current load.
        viewModel.loadPresence(true)
        viewModel.initSearch(searchAdapter)
    }

    override fun onPause() {
        super.onPause()
        drawerActivity?.clearMenu()
        view?.hideKeyboardIfPossible()
    }

    private fun initUI() {
        stateView.showLoadingState()
        stateView.setOnRetry {
            viewModel.loadPresence(false)
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = ConcatAdapter(searchAdapter, listAdapter)
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.loadPresence(true)
        }
    }

    private fun initData() {
        // Observers use viewLifecycleOwner, so they are dropped when the view is destroyed and not
        // duplicated when it is recreated.
        viewModel.presenceList.observe(viewLifecycleOwner) {
            updatePresenceList(it)
            showEmptyStateIfNeeded()
        }
        viewModel.error.observe(viewLifecycleOwner) {
            // A null error value is ignored. It is also what shouldShowError reads as "no error".
            it?.let { error ->
                showErrorIfNeeded(error)
            }
        }
        viewModel.isLoading.observe(viewLifecycleOwner) {
            showLoadingStateIfNeeded()
        }
    }

    private fun showLoadingStateIfNeeded() {
        // The full-screen loading state appears only while there is no data. A refresh over an
        // existing list keeps the rows visible, and only the swipe spinner shows.
        if (!viewModel.hasData) {
            stateView.showLoadingState()
        }
    }

    private fun showEmptyStateIfNeeded() {
        if (!viewModel.hasData) {
            val emptyDescription = if (viewModel.isSearchMode()) {
                R.string.presence_empty_search_description
            } else {
                R.string.presence_empty_description
            }
            // Looking views up through view? makes this a no-op when the view is already gone,
            // instead of failing.
            view?.findViewById<UIStateView>(R.id.stateView)?.showEmptyState(
                getString(R.string.oops),
                getString(emptyDescription),
                R.drawable.ic_empty_state
            )
        }
    }

    private fun updatePresenceList(list: List<UserPresence>) {
        listAdapter.set(list)
        // A null count leaves the adapter's previous totalRecords in place.
        viewModel.totalItemsCount?.let {
            listAdapter.totalRecords = it
        }
        // Any list delivery ends a pull-to-refresh, whether it was started by swipe or not.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        view?.findViewById<UIStateView>(R.id.stateView)?.hide()
    }

    private fun showErrorIfNeeded(error: Error) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // With no rows, the error takes the whole screen. With rows already shown, the list is
        // rebound so the paging adapter can re-read shouldShowError.
        if (!viewModel.hasData) {
            view?.findViewById<UIStateView>(R.id.stateView)?.showErrorState(error)
        } else {
            listAdapter.notifyDataSetChanged()
        }
    }

    override val canLoadMore: Boolean
        get() = viewModel.canLoadMore

    override val shouldShowError: Boolean
        get() = viewModel.error.value != null

    override fun loadNextPage() {
        viewModel.loadPresence(false)
    }

    /**
     * The callback reloads from the start and refreshes the menu's filter icon. Opening the dialog
     * on childFragmentManager ties its lifetime to this fragment.
     */
    private fun openFilters() {
        val dialogFragment = PresenceFiltersFragment()
        dialogFragment.setFiltersChanged {
            viewModel.loadPresence(true)
            drawerActivity?.updateFiltersMenuIconResource()
        }
        dialogFragment.show(childFragmentManager, null)
    }
}
