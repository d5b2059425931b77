// Accessors for the views of fragment_history_day, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.fragment_history_day

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.FragmentViews
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.history.EventListView
import si.welvevio.allhours_pro.views.history.UserCalculationsView

/**
 * absenceListView and clockingsListView are both EventListView but look up different ids. Mixing
 * them up compiles and fills the wrong list.
 */
val Fragment.absenceListView get() = FragmentViews.find<EventListView>(this, R.id.absenceListView)
val Fragment.clockingsListView get() = FragmentViews.find<EventListView>(this, R.id.clockingsListView)
val Fragment.clockedInAlertLayout get() = FragmentViews.find<LinearLayout>(this, R.id.clockedInAlertLayout)
val Fragment.clockedInAlertImageView get() = FragmentViews.find<ImageView>(this, R.id.clockedInAlertImageView)
val Fragment.clockedInAlertTitleTextView get() = FragmentViews.find<TextView>(this, R.id.clockedInAlertTitleTextView)
val Fragment.clockedInAlertDescriptionTextView get() = FragmentViews.find<TextView>(this, R.id.clockedInAlertDescriptionTextView)
val Fragment.contentLayout get() = FragmentViews.find<LinearLayout>(this, R.id.contentLayout)
/**
 * presenceView here is a UserCalculationsView. fragment_clocking declares the same name and id as
 * a LinearLayout, so the import decides which class the found view is treated as.
 */
val Fragment.presenceView get() = FragmentViews.find<UserCalculationsView>(this, R.id.presenceView)
/**
 * Returns null while the fragment has no view, as every accessor here does.
 */
val Fragment.stateView get() = FragmentViews.find<UIStateView>(this, R.id.stateView)
