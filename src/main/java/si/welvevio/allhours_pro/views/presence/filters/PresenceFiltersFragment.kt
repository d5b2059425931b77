/*
 * Lets the user pick a presence view type, organisation units and tags in a full-width dialog.
 * onViewCreated subscribes to the repository and builds the rows from each response that carries
 * data. applyFilters reads the checked ids back from those same views, passes them to the
 * repository, calls filtersChanged and then dismisses. The subscription lives from onViewCreated
 * to onDestroyView.
 */
package si.welvevio.allhours_pro.views.presence.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import io.reactivex.rxjava3.disposables.Disposable
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.data.PresenceFiltersRepository
import si.welvevio.allhours_pro.models.local.PresenceFilters
import si.welvevio.allhours_pro.views.common.Button
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.common.typeGroup.CheckViewGroup

/**
 * The presence list's filters: one view type, any organisation units and tags. Applying stores the
 * choice and tells the list to reload.
 */
class PresenceFiltersFragment : DialogFragment() {

    private val repository = PresenceFiltersRepository()
    private var disposable: Disposable? = null
    private var filtersChanged: (() -> Unit)? = null

    fun setFiltersChanged(listener: () -> Unit) {
        filtersChanged = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_presence_filters, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val stateView = view.findViewById<UIStateView>(R.id.stateView)
        stateView.showLoadingState()
        // showFilters clears its layouts first, so a later emission rebuilds the rows instead of
        // adding more.
        disposable = repository.getPresenceFilters().subscribe { data ->
            data.responseObject?.let {
                stateView.hide()
                showFilters(it)
            }
            // The error state appears only when this response has no data and the repository has
            // no cached filters. In every other case this emission leaves the state view as it is.
            if (data.responseObject == null && repository.getCachedFilters() == null) {
                stateView.showErrorState(data.networkError)
            }
        }
        view.findViewById<Button>(R.id.applyButton).setOnClickListener { applyFilters() }
    }

    override fun onStart() {
        super.onStart()
        // Widens the dialog window to the screen width. DialogFragment shows its dialog during
        // onStart, so the window exists by this point.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        // Ends the subscription so no later result reaches a view that is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun showFilters(filters: PresenceFilters) {
        val viewTypes = requireView().findViewById<CheckViewGroup>(R.id.viewTypesGroupView)
        viewTypes.removeAllViews()
        // With no stored type, the first available type is used. For example, stored [A, B]
        // selects A, and stored null with types [X, Y] selects X.
        val selectedViewType = filters.selectedPresenceViewTypeIds?.firstOrNull() ?: filters.presenceViewFilterTypes.firstOrNull()
        // Each type string is both the title and the id of its row.
        filters.presenceViewFilterTypes.forEach { viewTypes.addCheckView(it, it, it == selectedViewType) }
        showCheckBoxes(R.id.organizationUnitsLayout, filters.organizationUnits.map { it.id to it.nameLocalized }, filters.selectedOrganizationUnitIds)
        showCheckBoxes(R.id.tagsLayout, filters.tags.map { it.id to it.getNameLocalized() }, filters.selectedTags)
    }

    private fun showCheckBoxes(layoutId: Int, items: List<Pair<String, String>>, selectedIds: List<String>?) {
        val layout = requireView().findViewById<LinearLayout>(layoutId)
        layout.removeAllViews()
        items.forEach { (id, name) ->
            layout.addView(CheckBox(requireContext()).apply {
                text = name
                // The id is kept in the view tag so checkedIds can map a checked box back to it.
                tag = id
                isChecked = selectedIds?.contains(id) == true
            })
        }
    }

    private fun checkedIds(layoutId: Int): List<String> {
        val layout = requireView().findViewById<LinearLayout>(layoutId)
        // Every child must be a CheckBox with a String tag, as showCheckBoxes builds them, or the
        // casts throw.
        return (0 until layout.childCount).map { layout.getChildAt(it) as CheckBox }.filter { it.isChecked }.map { it.tag as String }
    }

    private fun applyFilters() {
        repository.updateSelectedFilters(
            requireView().findViewById<CheckViewGroup>(R.id.viewTypesGroupView).getCheckedIds(),
            checkedIds(R.id.organizationUnitsLayout),
            checkedIds(R.id.tagsLayout)
        )
        filtersChanged?.invoke()
        dismiss()
    }
}
