// Accessors for the views of item_progress_bar, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.item_progress_bar.view

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import si.welvevio.allhours_pro.R

val View.loadMoreErrorLayout get() = findViewById<LinearLayout>(R.id.loadMoreErrorLayout)
val View.progressBar get() = findViewById<ProgressBar>(R.id.progressBar)
val View.loadMoreTextView get() = findViewById<TextView>(R.id.loadMoreTextView)
