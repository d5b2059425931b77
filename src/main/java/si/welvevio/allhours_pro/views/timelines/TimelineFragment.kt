/*
 * Shows a scrolling list of daily calculations for one timeline type, with its data coming from
 * TimelineViewModel. The argument bundle built by newInstance goes to the view model in onCreate.
 * The list and its adapter are set up once the view exists, and every onResume asks the view model
 * to load again. Results and errors arrive through two LiveData observers that switch between the
 * list and the UIStateView, and each new list jumps to today's row. Tapping a row opens
 * HistoryActivity for that row's date.
 */
package si.welvevio.allhours_pro.views.timelines

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.models.api.UserCalculations
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.history.HistoryActivity

class TimelineFragment: Fragment() {

    private val viewModel by viewModels<TimelineViewModel>()
    private var adapter: TimelineAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no bundle was set, so the fragment has to be created with
        // arguments, as newInstance does. Because onCreate runs before onViewCreated, the view
        // model has them before initUi reads viewModel.type.
        requireArguments().let {
            viewModel.passArguments(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timeline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from HistoryActivity, so the list reloads and,
        // through showTimeline, jumps back to today.
        viewModel.loadTimeline()
    }

    private fun initUi() {
        requireView().findViewById<UIStateView>(R.id.uiStateView).showLoadingState()
        adapter = TimelineAdapter(viewModel.type, viewModel.getShowBalances(), viewModel.getResponseBalanceType()) { date ->
            startActivity(HistoryActivity.createIntent(requireContext(), date))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initData() {
        // Observing with viewLifecycleOwner drops these callbacks once the view is destroyed, so
        // requireView in the handlers is only reached while a view exists.
        viewModel.dailyCalculations.observe(viewLifecycleOwner) {
            showTimeline(it)
        }
        viewModel.error.observe(viewLifecycleOwner) {
            showError(it)
        }
    }

    // Observable functions

    private fun showTimeline(dailyCalculations: List<UserCalculations.DailyCalculation>) {
        adapter?.setData(dailyCalculations)
        scrollToToday(false)
        requireView().findViewById<UIStateView>(R.id.uiStateView).hide()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
    }

    private fun showError(error: Error) {
        requireView().findViewById<UIStateView>(R.id.uiStateView).showErrorState(error)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
    }

    // Public functions

    fun scrollToToday(smooth: Boolean) {
        // Returns early when the adapter is not built yet or has no row for today (index -1).
        val scrollTo = adapter?.getIndexOfTodayRow() ?: return
        if (scrollTo == -1) return
        if (smooth) {
            val smoothScroller = CenterSmoothScroller(requireContext())
            smoothScroller.targetPosition = scrollTo
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.startSmoothScroll(smoothScroller)
        } else {
            // This scrolls to five rows above today. For example, today at index 20 puts row 15 at
            // the top, so a few earlier days stay visible; today within the first five puts row 0
            // there.
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset((scrollTo - 5).coerceAtLeast(0), 0)
        }
    }

    companion object {
        fun newInstance(type: TimelineType): TimelineFragment {
            val fragment = TimelineFragment()
            val arguments = Bundle()
            arguments.putSerializable("type", type)
            fragment.arguments = arguments
            return fragment
        }
    }
}
