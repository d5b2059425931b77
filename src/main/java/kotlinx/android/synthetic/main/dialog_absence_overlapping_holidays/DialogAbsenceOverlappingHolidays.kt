// Accessors for the views of dialog_absence_overlapping_holidays, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.dialog_absence_overlapping_holidays

import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import si.welvevio.allhours_pro.R

val Dialog.contentLayout get() = findViewById<LinearLayout>(R.id.contentLayout)
val Dialog.messageTextView get() = findViewById<TextView>(R.id.messageTextView)
val Dialog.overrideButton get() = findViewById<Button>(R.id.overrideButton)
val Dialog.skipButton get() = findViewById<Button>(R.id.skipButton)
