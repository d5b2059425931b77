// Accessors for the views of view_button, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.view_button.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import si.welvevio.allhours_pro.R

val View.textView get() = findViewById<TextView>(R.id.textView)
val View.stateIndicatorImageView get() = findViewById<ImageView>(R.id.stateIndicatorImageView)
