// Accessors for the views of view_user_calculation_table_entry, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.view_user_calculation_table_entry.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import si.welvevio.allhours_pro.R

val View.indicatorImageView: ImageView get() = findViewById(R.id.indicatorImageView)
val View.valueTextView: TextView get() = findViewById(R.id.valueTextView)
val View.captionTextView: TextView get() = findViewById(R.id.captionTextView)
