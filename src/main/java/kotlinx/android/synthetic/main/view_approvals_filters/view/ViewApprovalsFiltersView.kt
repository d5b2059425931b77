// Accessors for the views of view_approvals_filters, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.view_approvals_filters.view

import android.view.View
import android.widget.LinearLayout
import si.welvevio.allhours_pro.R

val View.linearlayout get() = findViewById<LinearLayout>(R.id.linearlayout)
