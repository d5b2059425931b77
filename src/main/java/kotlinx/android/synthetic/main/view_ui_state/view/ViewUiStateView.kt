// Accessors for the views of view_ui_state, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.view_ui_state.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import si.welvevio.allhours_pro.R

val View.emptyStateLayout: LinearLayout get() = findViewById(R.id.emptyStateLayout)
val View.loadingStateLayout: LinearLayout get() = findViewById(R.id.loadingStateLayout)
val View.stateIndicatorImageView: ImageView get() = findViewById(R.id.stateIndicatorImageView)
val View.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val View.subtitleTextView: TextView get() = findViewById(R.id.subtitleTextView)
val View.retryTextView: TextView get() = findViewById(R.id.retryTextView)
