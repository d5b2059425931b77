// Accessors for the views of view_user_calculation_table_entry, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.view_user_calculation_table_entry.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import si.welvevio.allhours_pro.R

val View.indicatorImageView get() = findViewById<ImageView>(R.id.indicatorImageView)
val View.valueTextView get() = findViewById<TextView>(R.id.valueTextView)
val View.captionTextView get() = findViewById<TextView>(R.id.captionTextView)
