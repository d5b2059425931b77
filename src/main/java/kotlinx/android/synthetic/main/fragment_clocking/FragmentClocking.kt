// Accessors for the views of fragment_clocking, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.fragment_clocking

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.FragmentViews
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.home.ClockButton
import si.welvevio.allhours_pro.views.home.GeoFenceIndicatorView

/**
 * Each read walks the fragment's view hierarchy anew and gives null whenever getView is null. Code
 * that touches a view several times in a row can read it once into a local.
 */
val Fragment.buttonsLayout get() = FragmentViews.find<LinearLayout>(this, R.id.buttonsLayout)
/**
 * clockButton1, clockButton2, clockButton3 and clockButtonMore share the ClockButton type but have
 * distinct ids, so swapping ids only changes which button is returned, not the type.
 */
val Fragment.clockButton1 get() = FragmentViews.find<ClockButton>(this, R.id.clockButton1)
val Fragment.clockButton2 get() = FragmentViews.find<ClockButton>(this, R.id.clockButton2)
val Fragment.clockButton3 get() = FragmentViews.find<ClockButton>(this, R.id.clockButton3)
val Fragment.clockButtonMore get() = FragmentViews.find<ClockButton>(this, R.id.clockButtonMore)
val Fragment.clockingStatusImageView get() = FragmentViews.find<ImageView>(this, R.id.clockingStatusImageView)
val Fragment.clockingStatusLayout get() = FragmentViews.find<LinearLayout>(this, R.id.clockingStatusLayout)
val Fragment.clockingStatusTextView get() = FragmentViews.find<TextView>(this, R.id.clockingStatusTextView)
val Fragment.dailyBalanceTextView get() = FragmentViews.find<TextView>(this, R.id.dailyBalanceTextView)
val Fragment.dailyBalanceTitleTextView get() = FragmentViews.find<TextView>(this, R.id.dailyBalanceTitleTextView)
val Fragment.geoFenceErrorLayout get() = FragmentViews.find<LinearLayout>(this, R.id.geoFenceErrorLayout)
val Fragment.geoFenceErrorTextView get() = FragmentViews.find<TextView>(this, R.id.geoFenceErrorTextView)
val Fragment.geoFenceIndicator get() = FragmentViews.find<GeoFenceIndicatorView>(this, R.id.geoFenceIndicator)
val Fragment.geoFenceLayout get() = FragmentViews.find<LinearLayout>(this, R.id.geoFenceLayout)
val Fragment.greetingTextView get() = FragmentViews.find<TextView>(this, R.id.greetingTextView)
/**
 * Here presenceView is typed as a LinearLayout. fragment_history_day declares presenceView with
 * the same R.id.presenceView as a UserCalculationsView. Importing the wrong package still
 * compiles, but the found view is then treated as the other class.
 */
val Fragment.presenceView get() = FragmentViews.find<LinearLayout>(this, R.id.presenceView)
val Fragment.runningBalanceTextView get() = FragmentViews.find<TextView>(this, R.id.runningBalanceTextView)
val Fragment.runningBalanceTitleTextView get() = FragmentViews.find<TextView>(this, R.id.runningBalanceTitleTextView)
val Fragment.snackContainer get() = FragmentViews.find<CoordinatorLayout>(this, R.id.snackContainer)
/**
 * stateView is declared the same way in several fragment packages under R.id.stateView. Which
 * declaration a call uses depends only on the import.
 */
val Fragment.stateView get() = FragmentViews.find<UIStateView>(this, R.id.stateView)
val Fragment.statusTextView get() = FragmentViews.find<TextView>(this, R.id.statusTextView)
val Fragment.statusTimestampTextView get() = FragmentViews.find<TextView>(this, R.id.statusTimestampTextView)
