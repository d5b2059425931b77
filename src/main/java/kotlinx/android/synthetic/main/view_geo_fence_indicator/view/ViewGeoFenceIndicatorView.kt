// Accessors for the views of view_geo_fence_indicator, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.view_geo_fence_indicator.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import si.welvevio.allhours_pro.R

val View.locationLayout get() = findViewById<LinearLayout>(R.id.locationLayout)
val View.selectionIndicatorImageView get() = findViewById<ImageView>(R.id.selectionIndicatorImageView)
val View.stateIndicatorImageView get() = findViewById<ImageView>(R.id.stateIndicatorImageView)
val View.textView get() = findViewById<TextView>(R.id.textView)
