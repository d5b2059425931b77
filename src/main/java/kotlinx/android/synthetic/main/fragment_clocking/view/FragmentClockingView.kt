// Accessors for the views of fragment_clocking, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.fragment_clocking.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.home.ClockButton
import si.welvevio.allhours_pro.views.home.GeoFenceIndicatorView

/**
 * Unlike the Fragment accessors, these take any View and search that view and its descendants.
 * They therefore work on a freshly inflated root inside onCreateView, before the fragment's
 * getView can return it. On a view that lacks the id they return null.
 */
val View.buttonsLayout get() = findViewById<LinearLayout>(R.id.buttonsLayout)
val View.clockButton1 get() = findViewById<ClockButton>(R.id.clockButton1)
val View.clockButton2 get() = findViewById<ClockButton>(R.id.clockButton2)
val View.clockButton3 get() = findViewById<ClockButton>(R.id.clockButton3)
val View.clockButtonMore get() = findViewById<ClockButton>(R.id.clockButtonMore)
val View.clockingStatusImageView get() = findViewById<ImageView>(R.id.clockingStatusImageView)
val View.clockingStatusLayout get() = findViewById<LinearLayout>(R.id.clockingStatusLayout)
val View.clockingStatusTextView get() = findViewById<TextView>(R.id.clockingStatusTextView)
val View.dailyBalanceTextView get() = findViewById<TextView>(R.id.dailyBalanceTextView)
val View.dailyBalanceTitleTextView get() = findViewById<TextView>(R.id.dailyBalanceTitleTextView)
val View.geoFenceErrorLayout get() = findViewById<LinearLayout>(R.id.geoFenceErrorLayout)
val View.geoFenceErrorTextView get() = findViewById<TextView>(R.id.geoFenceErrorTextView)
val View.geoFenceIndicator get() = findViewById<GeoFenceIndicatorView>(R.id.geoFenceIndicator)
val View.geoFenceLayout get() = findViewById<LinearLayout>(R.id.geoFenceLayout)
val View.greetingTextView get() = findViewById<TextView>(R.id.greetingTextView)
/**
 * The names here match the Fragment accessors in fragment_clocking. A call on a View receiver
 * resolves to these, and a call with a Fragment receiver resolves to those, so both packages can
 * be imported together.
 */
val View.presenceView get() = findViewById<LinearLayout>(R.id.presenceView)
val View.runningBalanceTextView get() = findViewById<TextView>(R.id.runningBalanceTextView)
val View.runningBalanceTitleTextView get() = findViewById<TextView>(R.id.runningBalanceTitleTextView)
val View.snackContainer get() = findViewById<CoordinatorLayout>(R.id.snackContainer)
val View.stateView get() = findViewById<UIStateView>(R.id.stateView)
val View.statusTextView get() = findViewById<TextView>(R.id.statusTextView)
/**
 * Like every accessor in this file, this one repeats findViewById on each read instead of keeping
 * the result.
 */
val View.statusTimestampTextView get() = findViewById<TextView>(R.id.statusTimestampTextView)
