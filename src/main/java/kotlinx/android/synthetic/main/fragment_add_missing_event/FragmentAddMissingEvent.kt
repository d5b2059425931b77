// Accessors for the views of fragment_add_missing_event, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.fragment_add_missing_event

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.FragmentViews
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.common.Button
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.common.typeGroup.CheckViewGroup

/**
 * Every accessor here calls FragmentViews.find on each read. It returns null while the fragment
 * has no view, which is before onCreateView returns one and after onDestroyView. It also returns
 * null when nothing in the fragment's layout carries the id.
 */
val Fragment.contentView get() = FragmentViews.find<ScrollView>(this, R.id.contentView)
/**
 * stateView and dateTextView are also declared as Fragment extensions in other layout packages.
 * The import picks which one applies. Because they look up the same R.id names, each finds
 * whatever view carries that id.
 */
val Fragment.stateView get() = FragmentViews.find<UIStateView>(this, R.id.stateView)
val Fragment.dateLayout get() = FragmentViews.find<LinearLayout>(this, R.id.dateLayout)
val Fragment.timeLayout get() = FragmentViews.find<LinearLayout>(this, R.id.timeLayout)
val Fragment.dateTextView get() = FragmentViews.find<TextView>(this, R.id.dateTextView)
val Fragment.timeTextView get() = FragmentViews.find<TextView>(this, R.id.timeTextView)
val Fragment.addButton get() = FragmentViews.find<Button>(this, R.id.addButton)
val Fragment.recentEventsLayout get() = FragmentViews.find<LinearLayout>(this, R.id.recentEventsLayout)
val Fragment.typeGroupView get() = FragmentViews.find<CheckViewGroup>(this, R.id.typeGroupView)
val Fragment.commentEditText get() = FragmentViews.find<EditText>(this, R.id.commentEditText)
