// Accessors for the views of activity_frame_with_toolbar, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.activity_frame_with_toolbar

import android.app.Activity
import com.google.android.material.appbar.MaterialToolbar
import si.welvevio.allhours_pro.R

val Activity.toolbar get() = findViewById<MaterialToolbar>(R.id.toolbar)
