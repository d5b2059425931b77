// Accessors for the views of view_recent_event, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.view_recent_event.view

import android.view.View
import android.widget.TextView
import si.welvevio.allhours_pro.R

val View.eventNameTextView get() = findViewById<TextView>(R.id.eventNameTextView)
val View.timeTextView get() = findViewById<TextView>(R.id.timeTextView)
