// Accessors for the views of view_ui_state, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.view_ui_state.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import si.welvevio.allhours_pro.R

val View.emptyStateLayout get() = findViewById<LinearLayout>(R.id.emptyStateLayout)
val View.loadingStateLayout get() = findViewById<LinearLayout>(R.id.loadingStateLayout)
val View.stateIndicatorImageView get() = findViewById<ImageView>(R.id.stateIndicatorImageView)
val View.titleTextView get() = findViewById<TextView>(R.id.titleTextView)
val View.subtitleTextView get() = findViewById<TextView>(R.id.subtitleTextView)
val View.retryTextView get() = findViewById<TextView>(R.id.retryTextView)
